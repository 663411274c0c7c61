/*
 * A tree view for a FileFamily that is both drag source and drop target, so a node can be moved by
 * dragging it onto another node. MyDragListener starts the drag with text for the node; drop finds
 * the node whose canonical path equals that text and re-parents it under the row the pointer is
 * on.
 */
package ff.gui;

import ff.FamilyNode;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JFileFamilyTree
	extends JTree
	implements DropTargetListener
{

	public JFileFamilyTree(TreeModel model)
	{
		super(model);
		
		DropTarget	dt=new DropTarget(this,DnDConstants.ACTION_COPY_OR_MOVE,this);
		DragSource ds = DragSource.getDefaultDragSource();

		ds.createDefaultDragGestureRecognizer(
			this,
			DnDConstants.ACTION_COPY_OR_MOVE,
			new MyDragListener()
		);

	}
	
	public void expandAll()
	{
		// getRowCount is read on every pass, so rows revealed by expanding row i are reached later
		// in the same loop: a collapsed root with two children, each with one child, grows from 1
		// row to 5, all expanded.
		for(int i = 0;i<getRowCount();i++)
			expandRow(i); //全ノードを展開させる
	}

	public void dragEnter(DropTargetDragEvent e)
	{
	}
	
	public void dragOver(DropTargetDragEvent e)
	{
	}
	
	public void dropActionChanged(DropTargetDragEvent e)
	{
	}

	public void dragExit(DropTargetEvent e)
	{
	}

	//ドロップしたときの動作です。ここでしか処理していません。
	public void drop(DropTargetDropEvent e)
	{
		//まずドロップ先の座標をもとにドロップ先を取得します。
		Point	point=e.getLocation();
		// A drop outside any row gives a null path and is refused.
		TreePath	path=getPathForLocation(point.x,point.y);

		if(path==null)
		{
			e.rejectDrop();
			return;
		}

		//ドロップ先のノードを取得します。
		FamilyNode	currentNode
			=(FamilyNode)path.getLastPathComponent();
	   
		//テキスト形式でデータを取得
		DataFlavor stringFlavor = DataFlavor.stringFlavor;
		Transferable tr = e.getTransferable();
	 
		try
		{
			String drop_value=(String)tr.getTransferData(stringFlavor);
			Enumeration enu
				=((FamilyNode)getModel().getRoot()).breadthFirstEnumeration();

			FamilyNode node=null;
			
			for(;;)
			{
				if(enu.hasMoreElements()==false)
				{
					e.rejectDrop();
					return;
				}

				node=(FamilyNode)enu.nextElement();
				
				// The search is breadth-first from the model root, so the shallowest matching node
				// wins; if none matches, the drop is refused.
				if(node.getCanonicalPath().equals(drop_value))
					break;
			}

			// 発見
			
			// 自分自身や自分の子孫の下へは移せない
			if(node.isNodeDescendant(currentNode))
			{
				e.rejectDrop();
				return;
			}
			
			e.acceptDrop(DnDConstants.ACTION_MOVE);
			
			// The found node is attached under the target node before the whole tree is expanded
			// and repainted.
			currentNode.add(node);
			expandAll();
	
			updateUI();
			e.dropComplete(true);

			return;
		}
		catch(UnsupportedFlavorException ufe)
		{
			e.rejectDrop();
			
			return;
		}
		catch(IOException ioe)
		{
			e.rejectDrop();
			
			return;
		}
	}

	public static void main(String[] args)
	{
	}

}
