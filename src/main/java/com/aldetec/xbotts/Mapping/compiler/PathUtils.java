package com.aldetec.xbotts.Mapping.compiler;

public class PathUtils {

	/**
	 * The node a LinkPath text names below root. A step that matches no child is skipped, so an
	 * unknown path gives the deepest node reached.
	 */
	public static Linkable find(String path, Linkable root) {
		LinkableTreePath treePath = new LinkableTreePath();
		treePath.parsePath(path, root);
		return treePath.getLeaf();
	}
}
