/*
 * Abstract base for an element placed on a card layout, with a position, size and rotation, and a
 * rule set that decides for which person it is drawn. The six-argument paint scales by a stored
 * resolution, rotates about the element's centre, may draw an outline, and then calls the subclass
 * paint. readElement picks a concrete subclass from the XML type attribute. loadElement and
 * saveElement handle the shared attributes and rules before handing over to the subclass load and
 * save. copy, equals and hashCode cover the shared geometry, rotation and rules, and subclasses
 * add their own state.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;

public abstract class CardElement implements Serializable {
    /**
     * Position and size are in layout units; translate multiplies them by resolution to get
     * pixels.
     */
    protected double x;
         protected double y;
         protected double width;
         protected double height;
         /**
          * Rotation in degrees; rotateLeft and rotateRight keep it on the steps 0, 90, 180 and
          * 270.
          */
         private float rotation;
         /**
          * Scale factor read by translate, set by the six-argument paint or by setResolution.
          */
         private double resolution;
         private CardRuleSet ruleSet = new CardRuleSet();
         /**
          * When non-null, paint draws an outline in this colour one pixel outside the element's
          * box.
          */
         private Color rectColor;

         protected CardElement() { }

         public void init(double width, double height, double x, double y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public abstract void paint(Person person, Object painting, Graphics g);

    /**
     * Subtracts 90 degrees and wraps 0 to 270, so four calls bring the element back to where it
     * started.
     */
    public void rotateLeft() {
        if (rotation == 0)
            rotation = 270;
        else
            rotation -= 90;
    }

    /**
     * Adds 90 degrees and wraps 270 to 0: from 180 it goes to 270 and then back to 0.
     */
    public void rotateRight() {
        if (rotation == 270)
            rotation = 0;
        else
            rotation += 90;
    }

    public void translate(double x, double y) {
        this.x += x;
        this.y += y;
    }

    /**
     * A null person, as when the layout is being edited, is drawn without checking the rules;
     * otherwise the rule set must match the person.
     */
    public void paint(Person person, Object painting, Graphics g, double resolution, boolean dragging, boolean current) {
        if (person == null || ruleSet.matches(person)) {
            Graphics2D gfx = (Graphics2D) g;
            // Stored before any translate call, because translate reads this field.
            this.resolution = resolution;
            double paintX = x * resolution;
            double paintY = y * resolution;
            AffineTransform transform = gfx.getTransform();
            ((Graphics2D) g).rotate(Math.toRadians(rotation), paintX + translate(width) / 2, paintY + translate(height) / 2);
            if (rectColor != null) {
                g.setColor(rectColor);
                g.drawRect((int) translate(x) - 1, (int) translate(y) - 1, (int) translate(width) + 2, (int) translate(height) + 2);
            }
            // While an image element is current and being dragged, only its outline is drawn and
            // not its content.
            if (!current || !dragging || !(this instanceof CardImageElement)) {
                paint(person, painting, g);
            }
            // Restores the transform saved above, so this element's rotation does not carry over
            // to elements painted later.
            gfx.setTransform(transform);
        }
    }

    public static CardElement readElement(Element element, List<byte[]> imageData, int index) throws IOException {
        // The type attribute must be a CardElementType name, and valueOf throws on any other
        // value.
        CardElementType type = CardElementType.valueOf(element.attributeValue("type"));
        CardElement cardElement;
        switch (type) {
            case IMAGE:
                cardElement = new CardImageElement();
                break;
            case TEXT:
                cardElement = new TextCardElement();
                break;
            case BOX:
                cardElement = new CardBoxElement();
                break;
            case BARCODE:
                cardElement = new CardBarcodeElement();
                break;
            case TICKETID_QR_CODE:
                cardElement = new TicketIDQrCodeElement();
                break;
            // VARIABLE, the only name without its own case, goes to the factory.
            default:
                cardElement = CardVariableElementFactory.create();
        }
        // index picks this element's entry in imageData, for subclasses that store image bytes.
        cardElement.loadElement(element, imageData, index);
        return cardElement;
    }

    protected double translate(double value) {
        return value * resolution;
    }

    /**
     * Writes the shared attributes and rules first and the subclass attributes last; loadElement
     * reads them in the same order.
     */
    public void saveElement(Element element, ZipOutputStream out) throws IOException {
        element.addAttribute("x", String.valueOf(x));
        element.addAttribute("y", String.valueOf(y));
        element.addAttribute("width", String.valueOf(width));
        element.addAttribute("height", String.valueOf(height));
        element.addAttribute("rotation", String.valueOf(rotation));
        ruleSet.save(element);
        save(element, out);
    }

    public abstract void save(Element element, ZipOutputStream out) throws IOException;

    public void loadElement(Element element, List<byte[]> imageData, int index) throws IOException {
             x = Double.valueOf(element.attributeValue("x"));
             y = Double.valueOf(element.attributeValue("y"));
             width = Double.valueOf(element.attributeValue("width")).doubleValue();
             height = Double.valueOf(element.attributeValue("height")).doubleValue();
             rotation = Float.valueOf(element.attributeValue("rotation"));
             ruleSet.load(element);
             load(element, imageData, index);
         }

    /**
     * The checks run in order and the first match wins; any subclass not listed reports BOX.
     */
    public String getType() {
        String type;
        if (this instanceof CardVariableElement)
            type = CardElementType.VARIABLE.toString();
        else if (this instanceof CardImageElement)
            type = CardElementType.IMAGE.toString();
        else if (this instanceof TextCardElement)
            type = CardElementType.TEXT.toString();
        else if (this instanceof CardBarcodeElement)
            type = CardElementType.BARCODE.toString();
        else if (this instanceof TicketIDQrCodeElement)
            type = CardElementType.TICKETID_QR_CODE.toString();
        else
            type = CardElementType.BOX.toString();
        return type;
    }

    /**
     * Default false; CardImageElement returns true when it holds its own image rather than a
     * person's picture.
     */
    public boolean loadedImage() {
        return false;
    }

    public abstract void load(Element element, List<byte[]> dataList, int index) throws IOException;

    public float getRotation() {
        return rotation;
    }

    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    public void setRectColor(Color rectColor) {
        this.rectColor = rectColor;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Adds the deltas in layout units with no lower bound, so width or height can drop below zero.
     */
    public void updateSize(double xDiff, double yDiff) {
        width += xDiff;
        height += yDiff;
    }

    public void updateLocation(double xDiff, double yDiff) {
        this.x += xDiff;
        this.y += yDiff;
    }

    public CardRuleSet getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(CardRuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    /**
     * Has no effect here; CardImageElement overrides it to clear its cached scaled images.
     */
    public void reset() {

    }

    /**
     * createCopy builds the subclass state first, and the shared geometry, rotation and rule set
     * are then set here; resolution and outline colour are left at their defaults.
     */
    public CardElement copy() {
        CardElement newElement = createCopy();
        newElement.x = x;
        newElement.y = y;
        newElement.width = width;
        newElement.height = height;
        newElement.rotation = rotation;
        newElement.ruleSet = ruleSet.copy();
        return newElement;
    }

    protected abstract CardElement createCopy();

    /**
     * Requires exactly the same class; resolution and outline colour are not compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardElement that = (CardElement) o;

        if (Double.compare(that.height, height) != 0) return false;
        if (Float.compare(that.rotation, rotation) != 0) return false;
        if (Double.compare(that.width, width) != 0) return false;
        if (Double.compare(that.x, x) != 0) return false;
        if (Double.compare(that.y, y) != 0) return false;
        if (!ruleSet.equals(that.ruleSet)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        long temp;
        // -0.0 != +0.0 is false, so both zeros hash to 0 even though equals tells them apart.
        temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = width != +0.0d ? Double.doubleToLongBits(width) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = height != +0.0d ? Double.doubleToLongBits(height) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (rotation != +0.0f ? Float.floatToIntBits(rotation) : 0);
        result = 31 * result + ruleSet.hashCode();
        return result;
    }
}
