// The plainest page for the browser stand-in (browser.AppletHost): the applet is bound as "applet".
// appletInit gives the bounding box minLon,minLat,maxLon,maxLat from the page parameter "bbox";
// every other function the applet calls back prints its name and arguments.
function show(name, args) {
    print(name + "(" + Array.prototype.slice.call(args).join(", ") + ")");
}
function appletInit() {
    var bbox = applet.getParameter("bbox");
    return bbox != null ? bbox : "118.0,38.0,126.0,44.0";
}
function appletStart() { show("appletStart", arguments); }
function appletStop() { show("appletStop", arguments); }
function setValue() { show("setValue", arguments); }
function showLeftMenu() { show("showLeftMenu", arguments); }
function topControls() { show("topControls", arguments); }
function setCenter() { show("setCenter", arguments); }
function polygonAnalysis() { show("polygonAnalysis", arguments); }
function onClick() { show("onClick", arguments); }
