/*
 * Reads a text file line by line into a monospaced text area in a scrollable dialog. Both
 * constructors share initialize, which builds the components before filling the title, path label
 * and text. A read error is reported in a message box and any lines read before it are still
 * shown. The window is at most 950 pixels wide, at the top left, and 34 pixels shorter than the
 * screen.
 */
package com.gartelin.photo.ui.dialog;

/** Dialog to display a text file
 */
public class TextViewDialog extends javax.swing.JDialog {

	private javax.swing.JLabel titleLabel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JScrollPane textScrollPane;
	private javax.swing.JTextArea contentsTextArea;
	private javax.swing.JButton closeButton;



	/** Creates new form TextViewDialog */
	public TextViewDialog(java.awt.Frame parent, String title, String textFilePath, boolean modal) {
		super(parent, modal);
		initialize(title, textFilePath);
	}

	// Alternative constructor
	public TextViewDialog(java.awt.Dialog parent, String title, String textFilePath, boolean modal) {
		super(parent, modal);
		initialize(title, textFilePath);
	}

	// Common initialization for both constructors
	private void initialize(String title, String textFilePath) {

		// create GUI
		initComponents();

		// set window title
		String tit = (title != null ? title : " ");
		// A null title becomes " ", which skips the separator, giving " Text View".
		if (tit.trim().length() > 0) {
			tit += " - ";
		}
		tit += "Text View";
		setTitle(tit);

		// set file path as title label
		titleLabel.setText(textFilePath);

		// read file contents into string buffer
		java.io.BufferedReader in = null;
		// readLine strips each line ending and '\n' is appended instead, so CR or CRLF files come
		// out with '\n' only and a final newline.
		StringBuffer fileContents = new StringBuffer(10000);
		try {
			in = new java.io.BufferedReader(new java.io.FileReader(textFilePath));
			String line;
			while ((line = in.readLine()) != null) {
				fileContents.append(line).append('\n');
			}
		}
		catch(java.lang.Exception e) {
			// The error box appears before the dialog is sized or shown, using this dialog as its
			// parent.
			javax.swing.JOptionPane.showMessageDialog(this,
				"Cannot display file \"" + textFilePath + "\"\nError: " + e,
				"J Photo-Explorer", javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// The reader is closed even after a failed read, and errors from close itself are
			// ignored.
			try {
				if (in != null) {
					in.close();
				}
			}
			catch(java.lang.Exception ex) {
			}
		}

		// display file contents in the text area
		if (fileContents.length() > 0) {
			// An empty file or an immediate read failure leaves the text area blank.
			contentsTextArea.setText(fileContents.toString());
			// Moving the caret to the start makes the scroll pane show the top of the file.
			contentsTextArea.setCaretPosition(0);
		}

		java.awt.Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
		java.awt.Dimension siz = tk.getScreenSize();

		java.awt.Rectangle frameRect = new java.awt.Rectangle();
		// Capped at the screen width; for example, an 800-wide screen gives 800.
		frameRect.width = 950;
		if (frameRect.width >= siz.width) {
			frameRect.width = siz.width;
		}
		frameRect.height = siz.height - 34;
		frameRect.x = 0;
		frameRect.y = 0;

		setBounds(frameRect);
	}


	private void initComponents() {

		titleLabel = new javax.swing.JLabel();
		textScrollPane = new javax.swing.JScrollPane();
		contentsTextArea = new javax.swing.JTextArea();
		buttonPanel = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		titleLabel.setText(" ");
		getContentPane().add(titleLabel, java.awt.BorderLayout.NORTH);

		// Columns and rows only shape the preferred size used by pack, and setBounds in initialize
		// overrides it.
		contentsTextArea.setColumns(40);
		contentsTextArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 14));
		contentsTextArea.setRows(30);
		contentsTextArea.setTabSize(4);
		textScrollPane.setViewportView(contentsTextArea);

		getContentPane().add(textScrollPane, java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(closeButton);


		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}


	/**
	 * The dialog holds no other state to release, so closing only hides and disposes it.
	 */
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}


	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}
	
}
