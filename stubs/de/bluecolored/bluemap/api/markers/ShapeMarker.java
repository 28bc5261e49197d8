// Stand-in for BlueMap's ShapeMarker: a filled shape at a height, with its label, position, outline and fill.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

public record ShapeMarker(String getLabel, Shape getShape, float shapeY, double[] position, boolean depthTest, int lineWidth,
        Color lineColor, Color getFillColor) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String label;
        private Shape shape;
        private float shapeY;
        private double[] position;
        private boolean depthTest = true;
        private int lineWidth = 2;
        private Color lineColor, fillColor;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder shape(Shape shape, float y) {
            this.shape = shape;
            this.shapeY = y;
            return this;
        }

        /** Places the marker at the centre of its shape. */
        public Builder centerPosition() {
            position = new double[]{(shape.minX() + shape.maxX()) / 2, shapeY, (shape.minZ() + shape.maxZ()) / 2};
            return this;
        }

        public Builder depthTestEnabled(boolean enabled) {
            depthTest = enabled;
            return this;
        }

        public Builder lineWidth(int width) {
            lineWidth = width;
            return this;
        }

        public Builder lineColor(Color color) {
            lineColor = color;
            return this;
        }

        public Builder fillColor(Color color) {
            fillColor = color;
            return this;
        }

        public ShapeMarker build() {
            return new ShapeMarker(label, shape, shapeY, position, depthTest, lineWidth, lineColor, fillColor);
        }
    }
}
