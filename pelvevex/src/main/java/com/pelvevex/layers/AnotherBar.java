package com.pelvevex.layers;

import gov.nasa.worldwind.layers.ScalebarLayer;

/**
 * 比例尺图层
 */
public class AnotherBar extends ScalebarLayer {
}
