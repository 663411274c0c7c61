/*
 * A Swing window that shows a FileFamily as a tree and lets the user load it from XML, save it to
 * XML, build it from a chosen directory, or clear it, all from the menu bar. Each menu action
 * reaches shared state through two package fields: filefamily_ for the data and tree_ for the
 * view. Opening a file replaces filefamily_ and installs a new model, so later save, build and
 * clear calls act on the loaded family.
 */
package ff.gui;

import ff.FileFamily;

import java.awt.FileDialog;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

public class FFGUI extends JFrame
{
	/**
	 * Shared by all menu actions and replaced by OpenAction, so actions read it at call time
	 * instead of keeping their own reference.
	 */
	FileFamily filefamily_=null;
	JFileFamilyTree tree_=null;
	
	private static class OpenAction extends AbstractAction
	{
		FFGUI frame_;

		/**
		 * The frame's constructor passes the same window as both owner and frame_, so data and
		 * view are updated on one frame.
		 */
		private final FFGUI owner;
		OpenAction(FFGUI owner,FFGUI frame)
		{
			this.owner=owner;
			frame_=frame;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			FileDialog openDialog =new FileDialog(frame_,"Open");

			openDialog.setMode(FileDialog.LOAD); 
			openDialog.setFile("*.xml");
			
			openDialog.setVisible(true);
			// getFile returns null when the dialog is cancelled, which ends the action with
			// nothing changed.
			String open_filename=openDialog.getFile();
			
			if(open_filename==null)return;
			
			String directory=openDialog.getDirectory();
			// Directory and name are joined directly, so "/home/u/" and "ff.xml" give
			// "/home/u/ff.xml".
			String open_dir_filename=new StringBuffer(String.valueOf(directory)).append(open_filename).toString();
			
			try
			{
				// ファイルからの復元
				
				FileFamily filefamily=new FileFamily();
				filefamily.attachXML(new File(open_dir_filename));
				owner.filefamily_=filefamily;
				
				// A new model is needed because the old one still holds the previous family's root
				// node.
				frame_.tree_.setModel( new DefaultTreeModel(owner.filefamily_.getRootNode()));
				frame_.tree_.expandAll();
				frame_.tree_.updateUI();
			}
			catch(IOException e)
			{
				System.out.println("読み込みに失敗しました");
			}
			
			return;
		}
	};

	private static class SaveAction extends AbstractAction
	{
		FFGUI frame_;

		private final FFGUI owner;
		SaveAction(FFGUI owner,FFGUI frame)
		{
			this.owner=owner;
			frame_=frame;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			FileDialog saveDialog =new FileDialog(frame_,"Save");

			saveDialog.setMode(FileDialog.SAVE); 
			saveDialog.setFile("*.xml");
			
			saveDialog.setVisible(true);
			// The same cancel check and path joining as opening; the file written holds whatever
			// family filefamily_ points to now.
			String save_filename=saveDialog.getFile();
			
			if(save_filename==null)return;
			
			String directory=saveDialog.getDirectory();
			String save_dir_filename=new StringBuffer(String.valueOf(directory)).append(save_filename).toString();
			
			try
			{
				// ファイルへの保存
				owner.filefamily_.outputXML(save_dir_filename);
			}
			catch(IOException e)
			{
				System.out.println("保存に失敗しました");
			}
			
			return;
		}
	}
	
	
	private static class ExitAction extends AbstractAction
	{
		private final FFGUI owner;
		ExitAction(FFGUI owner)
		{
			this.owner=owner;
		}

		public void actionPerformed(ActionEvent e)
		{
			System.exit(0);
		}
	};

	private static class StructAction extends AbstractAction
	{
		FFGUI frame_;
		private final FFGUI owner;
		StructAction(FFGUI owner,FFGUI frame)
		{
			this.owner=owner;
			frame_=frame;
		}

		public void actionPerformed(ActionEvent event) 
		{
			JFileChooser chooser=new JFileChooser();
			chooser.setFileSelectionMode(
				JFileChooser.DIRECTORIES_ONLY);

			int returnVal = chooser.showOpenDialog(frame_);
			if(returnVal==JFileChooser.APPROVE_OPTION)
			{
				try
				{
					// getCanonicalPath resolves relative parts before build gets the directory; if
					// it throws, the action ends without refreshing the tree.
					owner.filefamily_.build(
						new File(chooser.getSelectedFile().getCanonicalPath()));
				}
				catch(IOException e)
				{
					return;
				}

				// The model is not replaced here, so the result appears only through the root node
				// the tree already holds.
				frame_.tree_.expandAll();
				frame_.tree_.updateUI();
			}
		}
	}
	
	private static class ClearAction extends AbstractAction
	{
		FFGUI frame_;

		private final FFGUI owner;
		ClearAction(FFGUI owner,FFGUI frame)
		{
			this.owner=owner;
			frame_=frame;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Cleared in place, so repainting the same model is enough to show the change.
			owner.filefamily_.clear();
			frame_.tree_.updateUI();
		}
	}

	
	public FFGUI(String title,FileFamily filefamily) throws HeadlessException
	{
		super(title);
		
		filefamily_=filefamily;
		// Creates tree_ before the menu is made, so it exists whenever an action first runs.
		setFileFamily(filefamily);
		
		// メニュー
		JMenuBar	menuBar = new JMenuBar();
		
		JMenu file=new JMenu("ファイル",true);
		menuBar.add(file);
		
		JMenuItem open=new JMenuItem("開く");
		open.addActionListener(new OpenAction(this,this));
		file.add(open);
		
		JMenuItem save=new JMenuItem("保存");
		save.addActionListener(new SaveAction(this,this));
		file.add(save);
				
		file.addSeparator();
		
		JMenuItem exit=new JMenuItem("終了");
		exit.addActionListener(new ExitAction(this));
		file.add(exit);
		
		JMenu familytree=new JMenu("ツリー",true);
		menuBar.add(familytree);
		
		JMenuItem struct=new JMenuItem("構築");
		struct.addActionListener(new StructAction(this,this));
		familytree.add(struct);
		
		JMenuItem clear=new JMenuItem("クリア");
		clear.addActionListener(new ClearAction(this,this));
		familytree.add(clear);

		setJMenuBar(menuBar);
	}
	
	private void setFileFamily(FileFamily filefamily)
	{
		// The model wraps the family's own root node, so changes that build or clear make to it
		// are what the tree displays.
		tree_ = new JFileFamilyTree(new DefaultTreeModel(filefamily.getRootNode()));
		JScrollPane scrollPane = new JScrollPane(tree_);

		tree_.setRootVisible(true);
		tree_.expandAll();
		this.getContentPane().add( scrollPane );
	}
	
	public static void main(String[] args)
	{
		FileFamily family=new FileFamily();
		
		// The window starts with an empty FileFamily; content comes only from the Open or Build
		// items.
		JFrame frame = new FFGUI("FileFamilyBuilder",family);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(160,200);
		frame.setVisible(true);
	}	
}
