package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.Graphics;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;

/**
 * Text element whose text is a variable (name, category, valid from ...) filled in for the person
 * the card is painted for; in design view it shows the variable's label.
 */
public abstract class CardVariableElement extends TextCardElement {
	/**
	 * The variable id, one of getIDs().
	 */
	protected String name;

	public abstract String getName(String id);

	public abstract String[] getIDs();

	protected abstract CardVariableElement createInstance();

	protected abstract String getTextForName(Person person, Object painting);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void paint(Person person, Object painting, Graphics g) {
		// Without a variable id the existing text is painted unchanged.
		if (name != null) {
			if (person != null) {
				text = getTextForName(person, painting);
			} else {
				String label = getName(name);
				// Design view with no person: shows the label in brackets, or the raw id when
				// getName returns no label.
				text = String.format("[%s]", label != null ? label : name);
			}
		}
		super.paint(person, painting, g);
	}

	@Override
	public void save(Element root, ZipOutputStream out) throws IOException {
		super.save(root, out);
		// The attribute is omitted when there is no id; load then reads it back as null.
		if (name != null) {
			root.addAttribute("name", name);
		}
	}

	@Override
	public void load(Element root, List<byte[]> images, int index) throws IOException {
		super.load(root, images, index);
		name = root.attributeValue("name");
	}

	@Override
	protected CardElement createCopy() {
		// createInstance supplies the concrete subclass. Fields are copied by hand, so a field
		// added to the element must be added here too.
		CardVariableElement elem = createInstance();
		elem.text = text;
		elem.font = font;
		elem.color = color;
		elem.alignment = alignment;
		elem.name = name;
		return elem;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		CardVariableElement that = (CardVariableElement) o;
		return name != null ? name.equals(that.name) : that.name == null;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + (name != null ? name.hashCode() : 0);
	}
}
