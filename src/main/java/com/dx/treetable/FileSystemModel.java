package com.dx.treetable;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Date;

import javax.swing.tree.TreeNode;

/**
 * Tree-table model of the file system under the user's home directory: name, size, type and
 * modification time.
 */
public class FileSystemModel extends AbstractTreeTableModel {

	private static final String[] COLUMN_NAMES = {"Navn", "Størrelse", "Type", "Endret"};
	private static final Class[] COLUMN_TYPES = {TreeTableModel.class, Long.class, String.class, Date.class};

	public FileSystemModel() {
		this(new File(System.getProperty("user.home")));
	}

	public FileSystemModel(File root) {
		// The root node has no parent.
		super(new FileNode(null, root));
	}

	/**
	 * Decided by the file type alone, so an empty directory is still not a leaf and no listing is
	 * needed to answer.
	 */
	public boolean isLeaf(Object node) {
		return !((FileNode) node).file.isDirectory();
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	public Class getColumnClass(int column) {
		return COLUMN_TYPES[column];
	}

	public Object getValueAt(Object node, int column) {
		File file = ((FileNode) node).file;
		switch (column) {
		case 0:
			return file.getName();
		case 1:
			// Size only for plain files; directories give null.
			return file.isFile() ? Long.valueOf(file.length()) : null;
		case 2:
			return file.isDirectory() ? "Mappe" : "Fil";
		case 3:
			// File.lastModified returns 0 when the time cannot be read, which shows as the epoch
			// start.
			return new Date(file.lastModified());
		default:
			return null;
		}
	}

	/**
	 * A file whose children are read once, on first use, sorted by name.
	 */
	private static class FileNode implements TreeNode {
		private FileNode parent;
		private File file;
		private FileNode[] children;

		FileNode(FileNode parent, File file) {
			this.parent = parent;
			this.file = file;
		}

		FileNode[] getChildren() {
			if (children == null) {
				// listFiles returns null on an I/O error; that is treated as no children.
				File[] files = file.isDirectory() ? file.listFiles() : null;
				if (files == null) {
					files = new File[0];
				}
				// Sorted by path name, with case handling that depends on the platform.
				Arrays.sort(files);
				children = new FileNode[files.length];
				for (int i = 0; i < files.length; i++) {
					children[i] = new FileNode(this, files[i]);
				}
			}
			return children;
		}

		public TreeNode getChildAt(int index) {
			return getChildren()[index];
		}

		public int getChildCount() {
			return getChildren().length;
		}

		public TreeNode getParent() {
			return parent;
		}

		public int getIndex(TreeNode node) {
			// FileNode keeps Object equality, so only the cached node instance is found.
			return Arrays.asList(getChildren()).indexOf(node);
		}

		public boolean getAllowsChildren() {
			return file.isDirectory();
		}

		public boolean isLeaf() {
			return !file.isDirectory();
		}

		public Enumeration<? extends TreeNode> children() {
			return Collections.enumeration(Arrays.asList(getChildren()));
		}

		public String toString() {
			String name = file.getName();
			// A file system root such as / has an empty name, so its path is shown.
			return name.length() > 0 ? name : file.getPath();
		}
	}
}
