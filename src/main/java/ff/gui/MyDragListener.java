/*
 * Starts a drag from a tree row, exporting the node's toString text as a string transfer that
 * JFileFamilyTree.drop matches against canonical paths.
 */
package ff.gui;

import ff.FamilyNode;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

class MyDragListener
	implements DragSourceListener,DragGestureListener
{
	public void dragGestureRecognized(DragGestureEvent e)
	{
		JTree		tree=(JTree)e.getComponent();
		Point		point=e.getDragOrigin();
		TreePath	path=tree.getPathForLocation(point.x,point.y);
		
		// Pressing outside any row gives a null path, so no drag starts.
		if(path==null) return;
		
		FamilyNode
		node=(FamilyNode)path.getLastPathComponent();

		// The move cursor matches the move action the drop side accepts, and this object receives
		// the source callbacks, which do nothing.
		e.startDrag(
			DragSource.DefaultMoveDrop,
			new StringSelection(node.toString()),
			this
		);
	}
	
	public void dragEnter(DragSourceDragEvent e)
	{
	}
	
	public void dragOver(DragSourceDragEvent e)
	{
	}
	
	public void dropActionChanged(DragSourceDragEvent e)
	{
	}

	public void dragExit(DragSourceEvent e)
	{
	}

	public void dragDropEnd(DragSourceDropEvent e)
	{
	}
	
	public static void main(String[] args)
	{
	}
}
