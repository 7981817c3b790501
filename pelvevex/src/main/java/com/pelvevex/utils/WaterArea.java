package com.pelvevex.utils;

import gov.nasa.worldwind.render.DrawContext;

import java.awt.Color;

public class WaterArea extends Polygon
{
    private boolean dynamicFlag = false;
    private double pieceHeight = 0.0;   

    private double minDisplayDistance = 15e3;    
    public WaterArea(Iterable locations, double elevation)
    {
        super(locations, elevation, Color.blue);
    }
    
    public double getMinDisplayDistance()
    {
        return minDisplayDistance;
    }
    
    public void setMinDisplayDistance(double value)
    {
        this.minDisplayDistance = value;
    }
    
    public boolean isDynamic()
    {
        return dynamicFlag;
    }
    
    public void setDynamicFlag(boolean value)
    {
        this.dynamicFlag = value;
    }
    
    public double getPieceHeight()
    {
        return pieceHeight;
    }
    
    /**
     * The value is a pending change, applied and reset to zero by the next vertex build.
     */
    public void setPieceHeight(double value)
    {
        this.pieceHeight = value;
    }
    
 
    /**
     * Compute vertices, applying any pending height change to the elevation first.
     * Vertices are only rebuilt when none exist yet or the height has changed.
     *
     * @param dc Draw context
     */
    @Override
    protected void getVertices(DrawContext dc)
    {
            if(pieceHeight == 0.0 && vertices != null) return;
            
            // Skips the rebuild when the vertices already exist and no height change is pending.
            elevation += pieceHeight;
            pieceHeight = 0.0;

        super.getVertices(dc);
    }
    
    /**
     * Render area
     *
     * @param dc Draw context
     */
    @Override
    public void render(DrawContext dc)
    {
        // Call original render
        super.render(dc);
    }
    
}
