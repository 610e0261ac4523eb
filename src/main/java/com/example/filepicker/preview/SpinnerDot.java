package com.example.filepicker.preview;

/**
 * Represents a simple dot which will be rendered by the spinner view
 */
class SpinnerDot {

    final CompressionProgressView spinner;

    /**
     * Alpha is a 0..1 factor, scaled to 0..255 when drawn.
     */
    private float alpha;
    private float radius, maxRadius;
    private int color;

    /**
     * Creates a new dot by having an alpha factor and a color
     *
     * @param alphaFactor The alpha factor of this dot (0.0-1.0)
     * @param color       The color of the dot
     */
    public SpinnerDot(CompressionProgressView spinner, float alphaFactor, int color, float radius, float maxRadius) {

        this.spinner = spinner;
        this.alpha = alphaFactor;
        // radius and alpha are read on every onDraw. The spinner's ObjectAnimators target them
        // through the property names "radius" and "alpha".
        this.radius = radius;
        this.maxRadius = maxRadius;
        this.color = color;
    }

    /**
     * Returns the color of this dot
     */
    public int getColor() {
        return color;
    }

    /**
     * Returns the alpha factor (0.0-1.0) for this dot
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the radius of the dot
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Sets the radius of the dot
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Sets the alpha factor (0.0-1.0) for this dot
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
