// Test page for the browser stand-in: each page function records its call in AppletFixture.calls.
var calls = Java.type("AppletFixture").calls;
function rec(name, args) {
    calls.add(name + "(" + Array.prototype.slice.call(args).join(",") + ")");
}
function appletInit() { rec("appletInit", arguments); return applet.getParameter("bbox"); }
function appletStart() { rec("appletStart", arguments); }
function appletStop() { rec("appletStop", arguments); }
function setValue() { rec("setValue", arguments); }
function showLeftMenu() { rec("showLeftMenu", arguments); }
function topControls() { rec("topControls", arguments); }
function setCenter() { rec("setCenter", arguments); }
function polygonAnalysis() { rec("polygonAnalysis", arguments); }
function onClick() { rec("onClick", arguments); }
