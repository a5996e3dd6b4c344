package com.gartelin.photo.ui;

import com.gartelin.photo.dir.FileObject;

import java.awt.Component;

/**
 * Item of image to load
 */
class ToLoadItem
{
	/**
	 * FileObject reference
	 */
	public FileObject fileObj;

	/**
	 * Scaled-image category
	 */
	public String scaleCategory;

	/**
	 * Image size (max dimension)
	 */
	public int imgSize;

	/**
	 * Parent component for standard image loader
	 */
	public Component parent;

	/**
	 * class constructor
	 * @param fObj of type FileObject
	 * @param sCategory	the scale category
	 * @param iSize	the maximal image dimension (size)
	 * @param par of type Component
	 */
	public ToLoadItem(FileObject fObj, String sCategory,
							int iSize, Component par)
	{
		// The queue compares fileObj by identity and scaleCategory by equals when removing
		// duplicate requests.
		fileObj = fObj;
		scaleCategory = sCategory;
		imgSize = iSize;
		parent = par;
	}

} // END class ToLoadItem
