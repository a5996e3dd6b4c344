package com.gartelin.photo.ui;

import com.gartelin.photo.AppInfo;
import com.gartelin.photo.dir.AbstractFSObject;
import com.gartelin.photo.dir.DirectoryObject;
import com.gartelin.photo.dir.FileObject;
import com.gartelin.photo.dir.SeriesContainer;
import com.gartelin.photo.dir.persist.PersistException;
import com.gartelin.photo.dir.persist.PersistFactory;
import com.gartelin.photo.settings.Settings;
import com.gartelin.photo.ui.dialog.AboutDialog;
import com.gartelin.photo.ui.dialog.EnterDirNameDialog;
import com.gartelin.photo.ui.dialog.ExportProgressDialog;
import com.gartelin.photo.ui.dialog.ExportSelDialog;
import com.gartelin.photo.ui.dialog.PropertiesDialog;
import com.gartelin.photo.ui.dialog.SettingsDialog;
import com.gartelin.photo.ui.panel.DirTreePanel;
import com.gartelin.photo.ui.panel.IExplorerPanel;
import com.gartelin.photo.ui.panel.IExplorerPanelChangeListener;
import com.gartelin.photo.ui.panel.PropertyPanel;
import com.gartelin.photo.ui.panel.contents.ContentsPanel;
import com.gartelin.photo.webexport.ExportFactory;
import com.gartelin.photo.webexport.ExportProgress;
import com.gartelin.photo.webexport.ExportThread;
import com.gartelin.photo.webexport.IWebExport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

/**
 * Main window for PhotoExplorer application.
 */
public class ExplorerMainFrame extends JFrame implements IExplorerPanelChangeListener
{
	static final String HELPSET_NAME = "MainHelp";
	static final String MAIN_WIN_POS = "main.window.pos";
	static final String MAIN_WIN_MAXIMIZED = "main.window.maximized";
	static final String MAIN_WIN_DIR_SPLIT_POS = "main.window.dir_split_pos";
	static final String MAIN_WIN_PROP_SPLIT_POS = "main.window.prop_split_pos";
    private Settings m_settings; // Application settings
	private SeriesContainer m_seriesContainer; // Series container
	private ImageHolder m_imgHolder; // Image holder
	private DirectoryObject m_currentDir = null; // Current (selected) directory object
	private List<AbstractFSObject> m_objsToPaste = new ArrayList<AbstractFSObject>(40); // Objects waiting to paste
	
	// The 3 main panels of PhotoExplorer MainFrame (display groups of controls)
	private DirTreePanel m_dirTreePanel; // Left-top panel: the series/group/directory navigation tree
	private IExplorerPanel m_propertyPanel; // Left-bottom panel: property editor of current selected objects
	private ContentsPanel m_dirContentsPanel; // Right panel: contents of current selected directory object
	
    private JMenuItem m_helpContentsMenuItem; // Help Contents menu item (Help category)
    private JMenuItem m_aboutMenuItem; // About... dialog menu item (Help category)
    private HelpSet m_mainHS; // The HelpSet for thr main application
    private HelpBroker m_mainHB; // The HelpBroker for the main application
    private String m_helpError; // Error message for the HelpBroker initialization

    // Data members used during Web export process
	public volatile Boolean m_exportReady; // "True" if it's OK to start a new export, otherwise "False"
	public volatile ExportProgress m_exportProgress; // Object describing the export progress
	public Timer m_exportTimer; // Timer that updates the Export progress dialog
	public volatile String m_exportError; // Error message when Web export finished with an error
	public volatile boolean m_exportStop; // "True" if Web export is manually forced to stop, otherwise "False"

	/**
	 * Constructor method.
	 * Create the application main window and all its components.
	 */
	public ExplorerMainFrame ()
	{
        m_settings = new Settings ("jphoto-explorer.properties");
		PersistFactory.loadSettings( m_settings );
		m_seriesContainer = new SeriesContainer ( m_settings );
		m_imgHolder = new ImageHolder ();
		m_exportReady = new Boolean(true);
		m_exportProgress = null;
		m_exportTimer = null;
		m_exportStop = false;

		initComponents ();

        // Create the 3 main panels
		m_dirTreePanel = new DirTreePanel( this ); // Left-top panel: the series/group/directory navigation tree
		dirPanel.add( m_dirTreePanel.getRootComponent(), BorderLayout.CENTER );

		m_propertyPanel = new PropertyPanel( this ); // Left-bottom panel: property editor of current selected objects
		propertyPanel.add( m_propertyPanel.getRootComponent(), BorderLayout.CENTER );

		m_dirContentsPanel = new ContentsPanel( this ); // Right panel: series/group/directory contents
		contentsPanel.add( m_dirContentsPanel.getRootComponent(), BorderLayout.CENTER );
		m_dirContentsPanel.setDirTree( m_dirTreePanel.getDirTree() );

		// Listen to changes in the 3 main panels
		m_dirTreePanel.addChangeListener( this );
		m_propertyPanel.addChangeListener( this );
		m_dirContentsPanel.addChangeListener( this );

		setStatusText ();
        
        // Create the Help Set and the HelpBroker with support from the jhall.jar library
        m_helpError = "";
        m_mainHS = null;
        m_mainHB = null;
		// Create Helpset and HelpBroker
        try
        {
            ClassLoader cl = getClass().getClassLoader();
            URL url = HelpSet.findHelpSet( cl, HELPSET_NAME );
            m_mainHS = new HelpSet( cl, url );
        }
        catch ( NoClassDefFoundError nce)
        {
            m_helpError = "JavaHelp classes not found: " + nce.getMessage();
            System.err.println( "E: " + m_helpError );
        }
        catch ( Exception ee )
        {
            m_helpError = "Help Set \"" + HELPSET_NAME + "\" not found.";
            System.err.println( "E: " + m_helpError );
        }
        catch ( ExceptionInInitializerError ex )
        {
            m_helpError = "Help system initialization error:\n" + ex.toString();
            System.err.println( "E: " + m_helpError );
            ex.getException().printStackTrace();
        }
        // Without a HelpSet there is no HelpBroker, and then the "Help Contents" item and its
        // separator are left out of the Help menu.
        if ( m_mainHS != null )
        {
            m_mainHB = m_mainHS.createHelpBroker();
            m_mainHB.enableHelpKey( this, "top", null );
        }
        if ( m_mainHB != null )
        {
        	// Create Help Menu "Help Contents" option
			m_helpContentsMenuItem = new JMenuItem( "Help Contents" );
			m_helpContentsMenuItem.addActionListener( new CSH.DisplayHelpFromSource(m_mainHB) );
        }
        else
        	m_helpContentsMenuItem = null;
        
        // Create Help Menu "About" option
		m_aboutMenuItem = new JMenuItem( "About J Photo-Explorer ..." );
		m_aboutMenuItem.addActionListener( new java.awt.event.ActionListener ()
		{
			public void actionPerformed ( java.awt.event.ActionEvent evt )
			{
				aboutMenuItemActionPerformed ( evt );
			}
		});
		
		// Add menu items to "Help" Menu
		if ( m_helpContentsMenuItem != null )
		{
			helpMenu.add( m_helpContentsMenuItem );
			JSeparator sep = new JSeparator();
			sep.setBackground( new Color(255,255,255) );
			sep.setForeground( new Color(153,153,153) );
			helpMenu.add( sep );
		}
		helpMenu.add( m_aboutMenuItem );
		
		// Set the application window properties
		setTitle ( "J Photo-Explorer" );
		ImageIcon img = ImageHolder.loadStandardImage( "images/app-logo.gif", this );
		if ( img != null )
			setIconImage( img.getImage() );
		Rectangle frameRect = m_settings.getRect( MAIN_WIN_POS );
		if ( frameRect == null )
		{
	        // With no stored position, fill the screen width and leave 34 pixels free at the
	        // bottom. For a 1024x768 screen this gives 1024x734 at (0,0), since y = 768 - 734 - 34
	        // = 0.
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			frameRect = new Rectangle();
			frameRect.width = screenSize.width;
			frameRect.height = screenSize.height-34;
			frameRect.x = screenSize.width - frameRect.width;
			frameRect.y = screenSize.height - frameRect.height - 34;
		}
		setBounds( frameRect );
		// Maximizing is applied after setBounds, so the stored normal rectangle stays in place for
		// when the user un-maximizes.
		if ( m_settings.getBoolean( MAIN_WIN_MAXIMIZED, false ) )
			setExtendedState( JFrame.MAXIMIZED_BOTH );
		int dirSplitPos = m_settings.getInt( MAIN_WIN_DIR_SPLIT_POS, -1 );
		int propSplitPos = m_settings.getInt( MAIN_WIN_PROP_SPLIT_POS, -1 );
		// A negative stored value (the default -1) keeps the divider positions set in
		// initComponents (300 and 400).
		if (dirSplitPos >= 0)
			dirSplitPane.setDividerLocation(dirSplitPos);
		if (propSplitPos >= 0)
			propSplitPane.setDividerLocation(propSplitPos);
		
		// Show the application main window
		setVisible(true);

		// Check Java version
		boolean bJavaVersionOK = false;
		String javaVersion = System.getProperty( "java.version" );
		// Only the first two dot-separated parts are compared as a float. "1.4.2_05" gives 1.4,
		// "17.0.2" gives 17.0 and "21" gives 21.0. If parsing fails, the version counts as too old.
		StringTokenizer tok = new StringTokenizer( javaVersion, "."  );
		if ( tok.countTokens() >= 1 )
		{
			try
			{
				float vers = Float.parseFloat( tok.nextToken() + "." + (tok.hasMoreTokens() ? tok.nextToken() : "0") );
				bJavaVersionOK = (vers >= 1.4f);
			}
			catch ( Exception ee ) { }
		}
		if ( ! bJavaVersionOK )
		{
			String javaVendor = System.getProperty( "java.vendor" );
			String msg = "J Photo-Explorer needs Java Version 1.4 or higher.\n\nYou are using version " + javaVersion + " by " + javaVendor + "\n\n" +
						 "Exit " + "J Photo-Explorer" + ".";
			JOptionPane.showMessageDialog( this, msg, "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
			System.exit( 1 );
		}
		
		// Display error message if HelpSet could not be shown (corrupted or not exists)
		if ( m_mainHB == null )
		{
			System.err.println( "   Class Path: " + System.getProperty("java.class.path") );
			JOptionPane.showMessageDialog( this, "Cannot show help." + ((m_helpError.length()>0)?"\n":"") + m_helpError + "\n\nClass Path: " + System.getProperty("java.class.path"), "J Photo-Explorer", JOptionPane.WARNING_MESSAGE );
		}
		
		// If no series directories have been defined, inform the user how to set them
		if ( ! m_seriesContainer.hasSeriesDirectories() )
			JOptionPane.showMessageDialog( this, "J Photo-Explorer does not have photo series directories. Please choose \"Series -> Settings...\"\nto define the directories that contain photo series directories.\n\nChoose \"Help -> Help Contents\" for help.", "J Photo-Explorer", JOptionPane.INFORMATION_MESSAGE );
		
		// At first setup all components fast, then read settings (read time demanding operation)
		SwingUtilities.invokeLater( new Runnable()
				{
					public void run ()
					{
						m_dirTreePanel.setupComponents();
						m_propertyPanel.setupComponents();
						m_dirContentsPanel.setupComponents();
						m_dirTreePanel.loadSettings( m_settings );
						m_propertyPanel.loadSettings( m_settings );
						m_dirContentsPanel.loadSettings( m_settings );
					}
				} );
	}

	/*** IExplorerPanelChangeListener interface ***/
	
	/**
	 * Get the Explorer application Settings object.
	 * @return The Setting object.
	 */
	public Settings getSettings ()
	{
		return m_settings;
	}
	
	/**
	 * Get the Explorer application SeriesContainer object.
	 * @return The SeriesContainer object.
	 */
	public SeriesContainer getSeriesContainer ()
	{
		return m_seriesContainer;
	}
	
	/**
	 * Get the Explorer application ImageHolder object.
	 * @return The ImageHolder object.
	 */
	public ImageHolder getImageHolder ()
	{
		return m_imgHolder;
	}
	
	/**
	 * Get the Explorer application contents panel.
	 * The contents panel displays details for the contents of the currently selected group or directory.
	 * @return The IExplorerPanel object. This is the actual type: ContentsPanel.
	 */
	public IExplorerPanel getDirContentsPanel ()
	{
		return m_dirContentsPanel;
	}
	
	/*
	 * Update the cached pointer to the current selected directory (could be a group).
	 * @see com.gartelin.photo.ui.panel.IExplorerPanelChangeListener#onCurrentDirectoryChanged(com.gartelin.photo.ui.panel.IExplorerPanel,
	 *            com.gartelin.photo.dir.DirectoryObject)
	 */
	public void onCurrentDirectoryChanged ( IExplorerPanel source, DirectoryObject dirObj )
	{
		m_currentDir = dirObj;
		setStatusText ();
		// The source test keeps a panel from being told about a change it made itself. A change
		// reported by the property panel only updates the cached directory and the title.
		if ( source == m_dirTreePanel )
		{
			m_dirContentsPanel.setCurrentDirectory( dirObj );
			m_propertyPanel.setCurrentFSObject( dirObj );
		}
		else if ( source == m_dirContentsPanel )
		{
			m_dirTreePanel.setCurrentDirectory( dirObj );
			m_propertyPanel.setCurrentFSObject( dirObj );
		}
	}

	/* (non-Javadoc)
	 * @see com.gartelin.photo.ui.panel.IExplorerPanelChangeListener#onSelectionChanged(com.gartelin.photo.ui.panel.IExplorerPanel,
	 *            java.util.List)
	 */
	public void onSelectionChanged ( IExplorerPanel source, List<AbstractFSObject> newSelectedObjects )
	{
		// The property panel only receives selections made elsewhere, so its own selection changes
		// are not echoed back to it.
		if ( source != m_propertyPanel )
			m_propertyPanel.setCurrentFSObjects( newSelectedObjects );
	}

	/**
	 * A structure of m_currentDir has changed.
	 * Notify DirTreePanel to update the change.
	 * @see com.gartelin.photo.ui.panel.IExplorerPanelChangeListener#onStructureChanged(com.gartelin.photo.ui.panel.IExplorerPanel,
	 *            com.gartelin.photo.dir.DirectoryObject)
	 */
	public void onStructureChanged ( IExplorerPanel source, DirectoryObject dirObj )
	{
		if ( source != m_dirTreePanel )
			m_dirTreePanel.onTreeStructureChanged( dirObj );
	}

	/**
	 * Properties of AbstractFSObject fsObj have been changed.
	 * Notify IExplorerPanel objects to update the change.
	 * @see com.gartelin.photo.ui.panel.IExplorerPanelChangeListener#onPropertiesChanged(com.gartelin.photo.ui.panel.IExplorerPanel,
	 *            com.gartelin.photo.dir.AbstractFSObject)
	 */
	public void onPropertiesChanged ( IExplorerPanel source, AbstractFSObject fsObj )
	{
		// A changed directory's title also shows in the tree, so the tree is updated. Every panel
		// except the source is refreshed.
		if ( fsObj instanceof DirectoryObject )
		{
			if ( source != m_dirTreePanel )
				m_dirTreePanel.onTreeStructureChanged( (DirectoryObject)fsObj );
		}
		if ( source != m_propertyPanel )
			m_propertyPanel.refresh();
		if ( source != m_dirContentsPanel )
			m_dirContentsPanel.refresh();
	}

	/*** Public operations ***/
	
	/**
	 * Display a dialog window to add a new file to the current directory.
	 * @param currentDir The currently selected directory.
	 * @return "True" if the user has created a new file, otherwise "False".
	 */
	public boolean newFile ( DirectoryObject currentDir )
	{
		if ( currentDir == null )
			return false;
		JFileChooser choose = new JFileChooser();
		choose.setDialogTitle( "Choose File" );
		choose.setDialogType( JFileChooser.OPEN_DIALOG );
		choose.setFileSelectionMode( JFileChooser.FILES_ONLY );
		choose.setApproveButtonToolTipText( "Chooses the file to be copied to \"" + currentDir.getFileName() + "\"" );
		JPanel addPanel = new JPanel( new GridLayout( 5, 1 ) );
		addPanel.setBorder(new TitledBorder(null, "Information", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 11), new Color(51, 51, 153)));
		addPanel.add( new JLabel( "The selected file" ) );
		addPanel.add( new JLabel( "will be copied" ) );
		addPanel.add( new JLabel( "into directory" ) );
		addPanel.add( new JLabel( "\"" + currentDir.getFileName() + "\"" ) );
		choose.setAccessory( addPanel );
		if ( choose.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION )
		{
			// User has selected a file, try to copy it to current directory
			File file = choose.getSelectedFile();
			String fileName = file.getName();
			String newName = currentDir.getFullPath() + File.separator + fileName;
			// FileOutputStream overwrites a file of the same name already in the target directory.
			if ( (file != null) && (file.isFile()) )
			{
				FileInputStream in = null;
				FileOutputStream out = null;
				byte[] buf = new byte[1024*32];
				int len;
				try
				{
					in = new FileInputStream( file );
					out = new FileOutputStream( newName );
					// read returns -1 at end of stream, which ends the copy. Each chunk is at most
					// 32 KB.
					while ( (len = in.read(buf)) > 0 )
						out.write( buf, 0, len );
				}
				catch  ( Exception e )
				{
					JOptionPane.showMessageDialog( this, "Cannot copy file:\n   " + file + "\nto:\n   " + newName + e.toString(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
					return false;
				}
				finally
				{
					try
					{
						if ( in != null )
							in.close();
						if ( out != null )
							out.close();
					}
					catch ( Exception exc ) { }
				}
				
				// File copy succeeded, finish building of the FileObject
				FileObject fe = new FileObject( fileName, currentDir );
				fe.setReference( false ); // Not reference
				// If the user cancels the properties dialog, the copied file is removed again so
				// that the disk matches the directory tree.
				if ( ! finishFileObj( fe ) )
				{
					// Error: must delete the file just created on the disk
					file = new File( newName );
					if ( file.exists() )
						file.delete();
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Display a dialog window to add a new directory inside the current directory.
	 * Create a new directory on the disk and add it to the directory tree.
	 * @param currentDir The currently selected directory.
	 * @return "True" if the user has created a new directory, otherwise "False".
	 */
	public boolean newDirectory ( DirectoryObject currentDir )
	{
		if ( currentDir == null )
			return false;
		EnterDirNameDialog dlg = new EnterDirNameDialog( this, currentDir, true );
		if ( ! dlg.showDialog() )
			return false;
		String name = dlg.getDirName();
		File dir = new File( currentDir.getFullPath(), name );
		// mkdir fails if the folder already exists or the parent is missing. Only the absolute
		// path is reported.
		if ( ! dir.mkdir() )	
		{
			// An error occurred. Show the directory name that cannot be created
			JOptionPane.showMessageDialog( this, "Cannot create folder \"" + dir.getAbsolutePath() + "\"", "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
			return false;
		}
		DirectoryObject dirObj = new DirectoryObject( name, currentDir );
		if ( finishFileObj( dirObj ) )
			return true;
		// Cancelled: the folder just created on the disk goes again
		dir.delete();
		return false;
	}

	/**
	 * Add a new AbstractFSObject to the current directory.
	 * Open a Properties dialog window so the user can edit the file/directory properties.
	 * @param fsObj The new AbstractFSObject object.
	 * @return "True" if the user has inserted a new AbstractFSObject, otherwise "False".
	 */
	public boolean finishFileObj ( AbstractFSObject fsObj )
	{
		// Separators go straight into the contents view without the properties dialog, so they
		// always return true.
		boolean bIsSeparator = false;
		if ( fsObj instanceof FileObject )
			if ( ((FileObject)fsObj).isSeparator() )
				bIsSeparator = true;
		if ( ! bIsSeparator )
		{
			// Only for "File" or "Directory" objects open Properties dialog
			// We don't need to edit separators
			PropertiesDialog dlg = new PropertiesDialog( m_imgHolder, fsObj, null, this, true );
			if ( fsObj instanceof DirectoryObject )
				dlg.setTitle( "New Folder \"" + fsObj.getFileName() + "\"" );
			else if ( fsObj.isReference() )
				dlg.setTitle( "New Reference" );
			else
				dlg.setTitle( "New File \"" + fsObj.getFileName() + "\"" );
			// Cancelling leaves fsObj out of both panels and returns false; callers undo what they
			// created on disk.
			if ( ! dlg.showDialog() )
				return false;
		}
		// The tree is refreshed for the cached current directory, not for fsObj's parent.
		if ( fsObj instanceof DirectoryObject )
			m_dirTreePanel.onTreeStructureChanged( m_currentDir );
		m_dirContentsPanel.addNewFSObject( fsObj );
		return true;
	}

	/**
	 * Update the status prompt to display the selected directory object
	 * or AbstractFSObject for paste (will concern the next "Paste" operation).
	 */
	public void setStatusText ()
	{
		if ( m_currentDir != null )
			setTitle( m_currentDir.getTitlePlain() + " - " + "J Photo-Explorer" );
		else
			setTitle( "J Photo-Explorer" );
			
		statusBar.setForeground( new Color(0,0,0) );
		String txt;
		// A pending cut takes over the status bar in blue. For a single object its path is shown,
		// unless it is a reference.
		if ( m_objsToPaste.size() > 0 )
		{
			txt = "  Cut: ";
			if ( m_objsToPaste.size() == 1 )
			{
				AbstractFSObject fsObj = m_objsToPaste.get( 0 );
				txt += "\"" + fsObj.getTitle(true) + "\"";
				if ( fsObj.isReference() )
					txt += " (Reference)";
				else
				{
					if ( fsObj instanceof DirectoryObject )
						txt += " (Directory ";
					else
						txt += " (File ";
					txt += fsObj.getFullPath() + ")";
				}
			}
			else
				txt += "" + m_objsToPaste.size() + " objects";
			statusBar.setForeground( new Color(51,51,153) );
		}
		else if ( m_currentDir != null )
		{
			// A directory without a parent is a series; anything below it is a group. Below the
			// second level getPath(true) is shown, otherwise the full path.
			if ( m_currentDir.getParent() == null )
				txt = "  Series ";
			else
				txt = "  Group ";
			txt += ((m_currentDir.getParent() != null) && (m_currentDir.getParent().getParent() != null))?m_currentDir.getPath(true):m_currentDir.getFullPath();
			int subdirs = m_currentDir.getSubDirCount();
			int files = m_currentDir.getFileCount();
			// Singular is used only for exactly one, e.g. "(1 subdirectory, 0 files)".
			txt += " (" + subdirs + ((subdirs!=1)?" subdirectories":" subdirectory");
			txt += ", " + files + ((files!=1)?" files":" file") + ")";
		}
		else
			txt = "  J Photo-Explorer Version " + AppInfo.getVersionString() + " of " + AppInfo.getBuildDate( false );
		statusBar.setText( txt );
	}

	/**
	 * Save AbstractFSObject objects to be pasted (moved).
	 * @param fsObjsToCut The list of AbstractFSObject objects.
	 */
	public void cut ( List<AbstractFSObject> fsObjsToCut )
	{
		// A new cut replaces any earlier one; objects cut before are not kept.
		m_objsToPaste.clear();
		m_objsToPaste.addAll( fsObjsToCut );
		setStatusText();
		m_propertyPanel.refresh();
	}

	/**
	 * Check if previously cut objects can be now pasted.
	 * @return "True" if previously cut objects can be now pasted, otherwise "False".
	 */
	public boolean canPaste ()
	{
		// True only while a cut is pending; paste clears the list when it ends.
		return ((m_objsToPaste != null) && (m_objsToPaste.size() > 0));
	}

	/**
	 * Paste previously cut objects to currently selected directory object.
	 */
	public void paste ()
	{
		DirectoryObject oldParent = null;
		if ( (m_currentDir == null) || (m_objsToPaste.size() == 0) )
			return;
		Iterator<AbstractFSObject> iter = m_objsToPaste.iterator();
		while ( iter.hasNext() )
		{
			AbstractFSObject fsObj = iter.next();

			// Check that a directory is not moved into itself or one of its subdirectories
			if ( fsObj instanceof DirectoryObject )
			{
				AbstractFSObject p = m_currentDir;
				while ( p != null )
				{
					if ( p == fsObj )
					{
						// Cannot paste a Directory inside itself or one of its subdirectories
						JOptionPane.showMessageDialog( this, "Directory \"" + fsObj.getFileName() + "\" cannot be moved\ninto itself or one of its " + "subdirectories", "J Photo-Explorer", JOptionPane.WARNING_MESSAGE );
						m_objsToPaste.clear();
						setStatusText();
						break;
					}
					p = p.getParent();
				}
				// A refused directory is not moved; those moved before it are saved below
				if ( p != null )
					break;
			} // Checking for paste-to-child directory

			// The old parent is read before addChild moves the object.
			oldParent = (DirectoryObject)fsObj.getParent();

			// Try to move the object
			if ( ! m_currentDir.addChild( fsObj, -1 ) )
			{
				// Show error message and clear pasting objects; those moved before are saved below
				JOptionPane.showMessageDialog( this, ((fsObj instanceof FileObject)?"File \"":"Directory \"") + fsObj.getFileName() + "\" cannot be moved.\n\nIt may be used by another application." , "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
				m_objsToPaste.clear();
				setStatusText();
				break;
			} // Cannot move the object

			// Exported files and thumbnails follow only a move that took place, named through a
			// copy of the object at its old place.
			renameExportedFiles( (fsObj instanceof FileObject) ? new FileObject( fsObj.getFileName(), oldParent ) : new DirectoryObject( fsObj.getFileName(), oldParent ), m_currentDir, null );
		}
		// oldParent ends up as the parent of the last object moved. That series and the target's
		// series are saved.
		try
		{
			// Save the series of current directory
			if ( oldParent != null )
				m_seriesContainer.saveSeries( oldParent, true );
			m_seriesContainer.saveSeries( m_currentDir, true );
		}
		catch ( PersistException pe )
		{
			JOptionPane.showMessageDialog( this, pe.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
		}
		if ( oldParent != null )
			m_dirTreePanel.refresh();
		m_dirContentsPanel.refresh();
		// Select the pasted objects in the contents view before the cut list is cleared.
		m_dirContentsPanel.selectCurrentFiles( false, m_objsToPaste );
		m_objsToPaste.clear();
		setStatusText();
	}

	/**
	 * Display Properties dialog for the currently selected AbstractFSObject object (File or Directory).
	 * @param fsObj The currently selected AbstractFSObject object.
	 * @return "True" if the user has optionally changed the properties of the object, otherwise
	 *          "False" for user cancel.
	 */
	public boolean showProperties ( AbstractFSObject fsObj )
	{
		// Pending edits are saved first, so the dialog starts from the stored state.
		save();
		PropertiesDialog dlg = new PropertiesDialog( getImageHolder(), fsObj, null, this, true );
		return dlg.showDialog();
	}

	/**
	 * Delete the supplied AbstractFSObject objects (Files or Directories).
	 * @param fileObjsToDelete List of AbstractFSObject objects.
	 */
	public void delete ( List<AbstractFSObject> fileObjsToDelete )
	{
		if ( (m_currentDir == null) || (fileObjsToDelete.size() == 0) )
			return;
		Iterator<AbstractFSObject> iter = fileObjsToDelete.iterator();
		while ( iter.hasNext() )
		{
			String beginStr;
			String endStr;
			AbstractFSObject fsObj = iter.next();
			
			// Special processing if selected object is reference
			if ( fsObj.isReference() )
			{
				// Special processing only if reference
				boolean bIsSeparator = false;
				// Separator references are removed without asking.
				if ( fsObj instanceof FileObject )
					if ( ((FileObject)fsObj).isSeparator() )
						bIsSeparator = true;
				if ( ! bIsSeparator )
				{
					// Don't ask for deleting separator reference
					int res = JOptionPane.showConfirmDialog( this, "Do you really want to delete reference \"" + fsObj.getTitle(true) + "\"?", "J Photo-Explorer", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
					if ( res != JOptionPane.YES_OPTION )
						break;
				}
			} // Special processing if selected object is reference
			
			else
			{
				// If Directory: display different message
				if ( fsObj instanceof DirectoryObject )
				{
					beginStr = "Directory \"";
					endStr = "\nand its contents will be destroyed";
				}
				else
				{
					beginStr = "File \"";
					endStr = "";
				}
				int res = JOptionPane.showConfirmDialog( this, beginStr + fsObj.getFileName() + "\" will be deleted permanently" + endStr + ".\n\nDo you want to continue?", "J Photo-Explorer", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
				if ( res != JOptionPane.YES_OPTION )
					break;

				// Delete previous exported files of that file or directory
				try
				{
					ExportFactory.getExport( m_settings, m_seriesContainer, this ).deleteExportedFiles( fsObj, IWebExport.EXPORT_ALL );
				}
				catch ( Exception e )
				{
					// Export errors are ignored
				}
				
				// Actual deletion takes place
				if ( fsObj instanceof DirectoryObject )
				{
					DirectoryObject dir = (DirectoryObject)fsObj;
					dir.delete( true );
				}
				else
				{
					m_imgHolder.deleteThumbnails( fsObj );
					File f = new File( fsObj.getFullPath() );
					if ( f.exists() )
						f.delete();
					// An empty file name marks the object as no longer backed by a file on disk.
					fsObj.setFileName( "", false );
				}
			}
			m_dirContentsPanel.removeFSObject( fsObj );
		}
		// The caller's list is cleared and reused to select the entry before the deleted ones. If
		// there is none, an empty selection is passed.
		fileObjsToDelete.clear();
		AbstractFSObject fsObj = m_dirContentsPanel.getPreviousFile();
		if ( fsObj != null )
			fileObjsToDelete.add( fsObj );
		m_dirContentsPanel.selectCurrentFiles( true, fileObjsToDelete );
		// Deleted objects may be in the cut list, so it is emptied.
		m_objsToPaste.clear();
		setStatusText();
	}
	
	/**
	 * Add file objects to export under directory "dirObj".
	 * @param dirObj The directory that will be searched for file objects to export.
	 * @param exportList The list of the file objects to export, where the new objects are going to be added.
	 */
	private void addExportedFiles ( DirectoryObject dirObj, List<FileObject> exportList )
	{
		// Depth-first walk: files in this directory come before those in subdirectories.
		// References and files not marked for export are left out.
		Iterator<FileObject> fileIter = dirObj.getFileIterator();
		while ( fileIter.hasNext() )
		{
			FileObject fileObj = fileIter.next();
			if ( ! fileObj.isReference() )
				if ( fileObj.isToExport() )
					exportList.add( fileObj );
		}
		Iterator<DirectoryObject> dirIter = dirObj.getSubDirIterator();
		while ( dirIter.hasNext() )
		{
			DirectoryObject subdir = dirIter.next();
			addExportedFiles( subdir, exportList );
		}
	}

	// Export the given file, group or series, or all series if fsObj is null
	public void startExport ( AbstractFSObject fsObj, boolean bMain, boolean bIndex, boolean bForce )
	{
		// A non-null timer counts as a run still being polled, even when the ready flag is already
		// true again.
		if ( (! m_exportReady) || (m_exportTimer != null) )
		{
			JOptionPane.showMessageDialog( this, "There is a Web export operation in progress. Please try later", "J Photo-Explorer", JOptionPane.WARNING_MESSAGE );
			return;
		}
		// Background image loading is stopped and pending edits are saved before the series
		// metadata is written for the Web.
		m_imgHolder.stopBackgroundImageLoading();
		save();
		setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		
		// Create list of files to be processed
		ArrayList<FileObject> exportList = new ArrayList<FileObject>( 100 );

		// Fill this exportList
		try
		{
			// References and files not marked for export are skipped, so a single file can still
			// produce an empty list.
			if ( fsObj instanceof FileObject )
			{
				// Export a specific file object
				m_seriesContainer.saveSeriesForWeb( (DirectoryObject)fsObj.getParent() );
				if ( ! fsObj.isReference() )
					if ( fsObj.isToExport() )
					{
						m_seriesContainer.saveSeriesForWeb( (DirectoryObject)fsObj.getParent() );
						exportList.add( (FileObject)fsObj );
					}
			}
			else if ( fsObj instanceof DirectoryObject )
			{
				// Export a series or group
				DirectoryObject dirObj = (DirectoryObject)fsObj;
				// A series directory (no parent) is loaded first, so that its metadata and
				// children are available for the walk.
				if ( dirObj.getParent() == null )
					// Make sure the series is loaded
					m_seriesContainer.ensureLoaded( dirObj );
				m_seriesContainer.saveSeriesForWeb( dirObj );
				addExportedFiles( dirObj, exportList );
			}
			else if ( fsObj == null )
			{
				// Export all series
				DirectoryObject series[] = m_seriesContainer.getSeriesDirectories();
				for ( int i = 0; i < series.length; i++ )
				{
					m_seriesContainer.ensureLoaded( series[i] );
					m_seriesContainer.saveSeriesForWeb( series[i] );
					addExportedFiles( series[i], exportList );
				}
			}
		}
		catch ( PersistException pe )
		{
			JOptionPane.showMessageDialog( this, "Cannot export the series metadata to the Web export directory:\n" + pe.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
			return;
		}
		finally
		{
			setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );
		}
		
		// If there are no items to export, inform the user and return
		if ( exportList.size() == 0 )
		{
			JOptionPane.showMessageDialog( this, "There are no files to export", "J Photo-Explorer", JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		
		// Item(s) to export have been found - start export process in separate Thread

		ExportProgressDialog dlg = new ExportProgressDialog( this, ExportFactory.getExport( m_settings, m_seriesContainer, this ).getDescription(), exportList.size() );
		dlg.setVisible( true );

		// Start the Export thread
		m_exportProgress = null;
		// Error, progress and stop flag are reset before the thread starts, so nothing from an
		// earlier run is read.
		m_exportError = null;
		m_exportStop = false;
		setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		ExportThread exThread = new ExportThread( exportList, m_settings, m_seriesContainer, this );
		exThread.setExportOptions( bMain, bIndex, bForce );
		exThread.start();
		// The Swing timer fires every 100 ms on the event thread. Its task updates the progress
		// dialog from the state the export thread sets.
		m_exportTimer = new Timer( 100, new ExportTimerTask(this, dlg) );
		m_exportTimer.start();
	}
	
	/**
	 * This should be called when the export is to be interrupted.
	 */
	public void stopExport ()
	{
		// Only raises the stop flag and refreshes the property panel. The timer and the progress
		// dialog are left as they are.
		m_exportStop = true;
		onExportReady();
	}
	
	/**
	 * This should be called from the Export Thread before each export starts and after each export ends.
	 * @param state True for ready, False for not ready
	 */
	public void exportSetReady ( boolean state )
	{
		synchronized( m_exportReady )
		{
			m_exportReady = new Boolean(state);
		}
	}
	
	/**
	 * This should be called from the Export Thread when a "severe" export error occurs 
	 * and it is to stop.
	 * @param err The error message.
	 */
	public void exportSetError ( String err )
	{
		// A severe error also marks the export as ready, so a new export can be started after it.
		synchronized( m_exportReady )
		{
			m_exportReady = new Boolean(true);
			m_exportError = err;
		}
	}
	
	/**
	 * Called from ExportTimerTask to read the export progress.
	 * @return The current export progress.
	 */
	public ExportProgress getExportProgress ()
	{
		synchronized( m_exportReady )
		{
			return m_exportProgress;
		}
	}
	
	/**
	 * Called from the Export Thread to set the export progress.
	 * @param p The current export progress.
	 */
	public void setExportProgress ( ExportProgress p )
	{
		synchronized( m_exportReady )
		{
			m_exportProgress = p;
		}
	}
	
	/**
	 * Called when the export has stopped. Ask the property panel to refresh.
	 */
	public void onExportReady ()
	{
		m_propertyPanel.refresh();
	}

	// Rename files or directories in the export directory.
	public void renameExportedFiles ( AbstractFSObject oldFsObj, DirectoryObject newParent, String newName )
	{
		try
		{
			ExportFactory.getExport( m_settings, m_seriesContainer, this ).renameExportedFiles( oldFsObj, newParent, newName );
		}
		catch ( Exception e )
		{
			// Export errors are ignored
		}
		try
		{
			// Files get their thumbnails renamed. A directory has its thumbnail directory moved
			// under the new parent. Errors are ignored here as well.
			if ( oldFsObj instanceof FileObject )
				m_imgHolder.renameThumbnails( oldFsObj, newName );
			else
				m_imgHolder.moveThumbnailDirUnder( (DirectoryObject)oldFsObj, newParent );
		}
		catch ( Exception e )
		{
			// Thumbnail errors are ignored
		}
	}


	/**
	 * Select a specified node.
	 * @param treePath The full path of the node to be selected.
	 * @param bExact "False" if the node path is to be approximated,
	 *            "True" if it is to be selected with exactly that path.
	 * @return The selected directory object node (or null if there is no such node in the tree).
	 */
	public DirectoryObject selectDirForPath ( TreePath treePath, boolean bExact )
	{
		return m_dirTreePanel.selectDirForPath( treePath, bExact );
	}

	/*
	 * Refresh cached data.
	 * @see com.gartelin.photo.ui.panel.IExplorerPanel#refresh()
	 */
	public void refresh ()
	{
		// Pending edits are saved before the cut list and current directory are dropped. Errors
		// from reloading the series are ignored and the panels are still refreshed.
		save();
		m_objsToPaste.clear();
		m_currentDir = null;
		setStatusText();
		try
		{
			m_seriesContainer.refresh();
		}
		catch ( Exception ee ) { }
		m_dirTreePanel.refresh();
		m_dirContentsPanel.refresh();
		m_propertyPanel.refresh();
	}

	/**
	 * Load settings from the application settings file (properties).
	 * @see com.gartelin.photo.ui.panel.IExplorerPanel#loadSettings(com.gartelin.photo.settings.Settings)
	 */
	public void reloadSettings ()
	{
		m_dirTreePanel.loadSettings( m_settings );
		m_propertyPanel.loadSettings( m_settings );
		m_dirContentsPanel.loadSettings( m_settings );
	}

	/**
	 * Save the settings of all Explorer panels.
	 * @see com.gartelin.photo.ui.panel.IExplorerPanel#saveSettings(com.gartelin.photo.settings.Settings)
	 */
	public void saveSettings ()
	{
		m_dirTreePanel.saveSettings( m_settings );
		m_propertyPanel.saveSettings( m_settings );
		m_dirContentsPanel.saveSettings( m_settings );
	}

	/**
	 * Save pending changes of all Explorer panels and the series of the current directory.
	 * @see com.gartelin.photo.ui.panel.IExplorerPanel#saveChanges()
	 */
	public void save ()
	{
		// With no current directory nothing is saved, not even pending edits in the panels.
		if ( m_currentDir == null )
			return;
		m_dirTreePanel.saveChanges();
		m_propertyPanel.saveChanges();
		m_dirContentsPanel.saveChanges();
		try
		{
			// The false flag here differs from the true used after paste.
			m_seriesContainer.saveSeries( m_currentDir, false );
		}
		catch ( PersistException pe )
		{
			JOptionPane.showMessageDialog( this, pe.getMessage(), "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Save settings and editable data and exit the application.
	 */
	public void exit ()
	{
		save();
		m_dirTreePanel.saveSettings( m_settings );
		m_propertyPanel.saveSettings( m_settings );
		m_dirContentsPanel.saveSettings( m_settings );
		// The maximized flag is read before the state is reset, because it is stored on its own
		// and reapplied at startup after setBounds.
		boolean bIsMaximized = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
		if ( bIsMaximized )
			setExtendedState( JFrame.NORMAL );
		m_settings.setRect( MAIN_WIN_POS, getBounds() );
		m_settings.setBoolean( MAIN_WIN_MAXIMIZED, bIsMaximized );
		m_settings.setInt( MAIN_WIN_DIR_SPLIT_POS, dirSplitPane.getDividerLocation() );
		m_settings.setInt( MAIN_WIN_PROP_SPLIT_POS, propSplitPane.getDividerLocation() );
		m_settings.save();
        // Settings are saved before the JVM exits; nothing runs after this call.
        System.exit( 0 );
	}


	/**
	 * Start J Photo-Explorer: create the main window, which shows itself.
	 * @param args Not used.
	 */
	public static void main ( String[] args )
	{
		SwingUtilities.invokeLater( new Runnable()
				{
					public void run ()
					{
						new ExplorerMainFrame();
					}
				} );
	}

	/*** Inserted with NetBeans GUI Editor ***/

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		java.awt.GridBagConstraints gridBagConstraints;

		dirSplitPane = new javax.swing.JSplitPane();
		propSplitPane = new javax.swing.JSplitPane();
		dirPanel = new javax.swing.JPanel();
		propertyPanel = new javax.swing.JPanel();
		contentsPanel = new javax.swing.JPanel();
		statusBar = new javax.swing.JLabel();
		menuBar = new javax.swing.JMenuBar();
		seriesMenu = new javax.swing.JMenu();
		prefsMenuItem = new javax.swing.JMenuItem();
		jSeparator1 = new javax.swing.JSeparator();
		exportMenuItem = new javax.swing.JMenuItem();
		jSeparator2 = new javax.swing.JSeparator();
		exitMenuItem = new javax.swing.JMenuItem();
		viewMenu = new javax.swing.JMenu();
		refreshMenuItem = new javax.swing.JMenuItem();
		helpMenu = new javax.swing.JMenu();

		getContentPane().setLayout( new java.awt.GridBagLayout() );

		setTitle( "J Photo-Explorer" );
		addWindowListener( new java.awt.event.WindowAdapter()
				{
					public void windowActivated( java.awt.event.WindowEvent evt )
					{
						formWindowActivated( evt );
					}
					public void windowClosing( java.awt.event.WindowEvent evt )
					{
						exitForm( evt );
					}
					public void windowDeactivated( java.awt.event.WindowEvent evt )
					{
						formWindowDeactivated( evt );
					}
				} );

		dirSplitPane.setDividerLocation( 300 );

		propSplitPane.setDividerLocation( 400 );
		propSplitPane.setOrientation( javax.swing.JSplitPane.VERTICAL_SPLIT );

		dirPanel.setLayout( new java.awt.BorderLayout() );

		propSplitPane.setLeftComponent( dirPanel );

		propertyPanel.setLayout( new java.awt.BorderLayout() );

		propertyPanel.setMinimumSize( new java.awt.Dimension(40, 40) );
		propertyPanel.setOpaque( false );
		propertyPanel.setPreferredSize( new java.awt.Dimension(100, 100) );
		propSplitPane.setRightComponent( propertyPanel );

		dirSplitPane.setLeftComponent( propSplitPane );

		contentsPanel.setLayout( new java.awt.BorderLayout( 0, 6 ) );

		contentsPanel.setMinimumSize( new java.awt.Dimension(200, 224) );
		dirSplitPane.setRightComponent( contentsPanel );

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.weighty = 100.0;
		getContentPane().add( dirSplitPane, gridBagConstraints );

		statusBar.setText( "JPhoto-Explorer" );
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.insets = new java.awt.Insets( 2, 2, 4, 2 );
		getContentPane().add( statusBar, gridBagConstraints );

		seriesMenu.setText( "Series" );
		prefsMenuItem.setText( "Preferences" );
		prefsMenuItem.addActionListener( new java.awt.event.ActionListener()
				{
					public void actionPerformed( java.awt.event.ActionEvent evt )
					{
						prefsMenuItemActionPerformed( evt );
					}
				} );

		seriesMenu.add( prefsMenuItem );

		jSeparator1.setForeground( new java.awt.Color(153, 153, 153) );
		seriesMenu.add( jSeparator1 );

		exportMenuItem.setText( "Export ..." );
		exportMenuItem.addActionListener( new java.awt.event.ActionListener()
				{
					public void actionPerformed( java.awt.event.ActionEvent evt )
					{
						exportMenuItemActionPerformed( evt );
					}
				} );

		seriesMenu.add( exportMenuItem );

		jSeparator2.setForeground( new java.awt.Color(153, 153, 153) );
		seriesMenu.add( jSeparator2 );

		exitMenuItem.setText( "Exit" );
		exitMenuItem.addActionListener( new java.awt.event.ActionListener()
				{
					public void actionPerformed( java.awt.event.ActionEvent evt )
					{
						exitMenuItemActionPerformed( evt );
					}
				} );

		seriesMenu.add( exitMenuItem );

		menuBar.add( seriesMenu );

		viewMenu.setText( "View" );
		refreshMenuItem.setText( "Refresh" );
		refreshMenuItem.addActionListener( new java.awt.event.ActionListener()
				{
					public void actionPerformed( java.awt.event.ActionEvent evt )
					{
						refreshMenuItemActionPerformed( evt );
					}
				} );

		viewMenu.add( refreshMenuItem );

		menuBar.add( viewMenu );

		helpMenu.setText( "Help" );
		menuBar.add( helpMenu );

		setJMenuBar( menuBar );

		pack();

	}//GEN-END:initComponents

	private void formWindowDeactivated( java.awt.event.WindowEvent evt )
	{//GEN-FIRST:event_formWindowDeactivated
		m_dirTreePanel.setInactiveColors();
		m_propertyPanel.setInactiveColors();
		m_dirContentsPanel.setInactiveColors();
	}//GEN-LAST:event_formWindowDeactivated

	private void formWindowActivated( java.awt.event.WindowEvent evt )
	{//GEN-FIRST:event_formWindowActivated
		m_dirTreePanel.setActiveColors();
		m_propertyPanel.setActiveColors();
		m_dirContentsPanel.setActiveColors();
	}//GEN-LAST:event_formWindowActivated

	private void exportMenuItemActionPerformed( java.awt.event.ActionEvent evt )
	{//GEN-FIRST:event_exportMenuItemActionPerformed
		String s = m_settings.get( "export.dir" );
		// An empty export directory setting blocks the export before the selection dialog opens.
		if ( s.length() == 0 )
		{
			JOptionPane.showMessageDialog( this, "Please specify the Web export directory in the Series->Options dialog", "J Photo-Explorer", JOptionPane.ERROR_MESSAGE );
			return;
		}
		ExportSelDialog dlg = new ExportSelDialog( this, m_seriesContainer, m_settings, true );
		if ( ! dlg.showDialog() )
			return;
		DirectoryObject group = dlg.getGroup();
		// A chosen group takes precedence over its series. If both are null, every series is
		// exported.
		startExport( (group != null)?group:dlg.getSeries(), dlg.getExportMain(), dlg.getExportIndex(), dlg.getForceExport() );
	}//GEN-LAST:event_exportMenuItemActionPerformed

	private void refreshMenuItemActionPerformed( java.awt.event.ActionEvent evt )
	{//GEN-FIRST:event_refreshMenuItemActionPerformed
		refresh();
	}//GEN-LAST:event_refreshMenuItemActionPerformed

	private void prefsMenuItemActionPerformed( java.awt.event.ActionEvent evt )
	{//GEN-FIRST:event_prefsMenuItemActionPerformed
		// Edits are saved before the settings dialog opens. Only OK refreshes, since the series
		// directories may have changed.
		save();
		SettingsDialog dlg = new SettingsDialog( this, m_seriesContainer, m_settings, true );
		if ( ! dlg.showDialog() )
			return;
		refresh();
	}//GEN-LAST:event_prefsMenuItemActionPerformed

	private void aboutMenuItemActionPerformed( java.awt.event.ActionEvent evt )
	{//GEN-FIRST:event_aboutMenuItemActionPerformed
		AboutDialog dlg = new AboutDialog( this, true );
		dlg.setVisible( true );
	}

	private void exitMenuItemActionPerformed( java.awt.event.ActionEvent evt )
	{//GEN-FIRST:event_exitMenuItemActionPerformed
		exit();
	}//GEN-LAST:event_exitMenuItemActionPerformed

	/** Exit the Application */
	private void exitForm( java.awt.event.WindowEvent evt )
	{//GEN-FIRST:event_exitForm
		exit();
	}//GEN-LAST:event_exitForm

	// Variables declaration - do not modify//GEN-BEGIN:variables
	public javax.swing.JPanel contentsPanel;
	public javax.swing.JPanel dirPanel;
	public javax.swing.JSplitPane dirSplitPane;
	public javax.swing.JMenuItem exitMenuItem;
	public javax.swing.JMenuItem exportMenuItem;
	public javax.swing.JMenu helpMenu;
	public javax.swing.JSeparator jSeparator1;
	public javax.swing.JSeparator jSeparator2;
	public javax.swing.JMenuBar menuBar;
	public javax.swing.JMenuItem prefsMenuItem;
	public javax.swing.JSplitPane propSplitPane;
	public javax.swing.JPanel propertyPanel;
	public javax.swing.JMenuItem refreshMenuItem;
	public javax.swing.JMenu seriesMenu;
	public javax.swing.JLabel statusBar;
	public javax.swing.JMenu viewMenu;
	// End of variables declaration//GEN-END:variables

}
