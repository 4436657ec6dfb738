package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Tab order given as a list of components, wrapping at both ends. A container in the list (a
 * DateField, say) stands for its first focusable child; hidden or disabled ones are skipped.
 */
public class CustomFocusTraversalPolicy extends FocusTraversalPolicy {

	private List<Component> order;

	public CustomFocusTraversalPolicy(Component... components) {
		// The list is fixed-size and backed by the given array, so later changes to that array
		// show through.
		order = Arrays.asList(components);
	}

	/**
	 * The component that takes the focus for the entry, or null if none can.
	 */
	private static Component target(Component c) {
		if (c == null || !c.isShowing() || !c.isEnabled()) {
			return null;
		}
		// Text components are containers too, but they take focus themselves, so their children
		// are not searched.
		if (c instanceof Container && ((Container) c).getComponentCount() > 0 && !(c instanceof javax.swing.text.JTextComponent)) {
			for (Component child : ((Container) c).getComponents()) {
				Component t = target(child);
				if (t != null) {
					return t;
				}
			}
		}
		return c.isFocusable() ? c : null;
	}

	private int indexOf(Component c) {
		for (int i = 0; i < order.size(); i++) {
			Component entry = order.get(i);
			// A focused child of a listed container maps to that container's index.
			if (entry == c || (entry instanceof Container && SwingUtilities.isDescendingFrom(c, entry))) {
				return i;
			}
		}
		return -1;
	}

	private Component find(int start, int step) {
		int size = order.size();
		for (int n = 0; n < size; n++) {
			// The double modulo keeps the index in 0 to size-1 when stepping backwards. For
			// example, start -1 with size 5 gives 4.
			int i = ((start + step * n) % size + size) % size;
			Component t = target(order.get(i));
			if (t != null) {
				return t;
			}
		}
		// Returns null when no entry is showing, enabled and focusable.
		return null;
	}

	public Component getComponentAfter(Container root, Component c) {
		if (order.isEmpty()) {
			return null;
		}
		int index = indexOf(c);
		// An unlisted component gives -1, so the search starts at entry 0.
		return find(index + 1, 1);
	}

	public Component getComponentBefore(Container root, Component c) {
		if (order.isEmpty()) {
			return null;
		}
		int index = indexOf(c);
		return find(index < 0 ? order.size() - 1 : index - 1, -1);
	}

	public Component getFirstComponent(Container root) {
		return order.isEmpty() ? null : find(0, 1);
	}

	public Component getLastComponent(Container root) {
		return order.isEmpty() ? null : find(order.size() - 1, -1);
	}

	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}
}
