/*
 * Draws a gradient title bar holding a bold title label and a clickable preview icon, and flips a
 * CardLayout between a normal card and a preview card. The constructor picks a blue or red
 * standard color set. setActiveColors and setInactiveColors then copy either the active or the
 * inactive standard colors into the fields that paintComponent reads. setPanelComponents must be
 * called before the preview toggle does anything, because setPreview and the click handler return
 * early while the parent panel is null. Each click inverts the preview state, shows the matching
 * card and reports SEL_PREVIEW or SEL_NORMAL to the single registered listener.
 */
package com.gartelin.photo.ui.panel;

import com.gartelin.photo.ui.ImageHolder;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p><b>Title:</b><br>
 * PanelTitleComponent
 * <hr>
 * <p><b>Description:</b><br>
 * Is the visual title component of a previewable viewer. It contains visual
 * controls to select a special bahviour like activating the preview mode
 * of the underly viewer.
 */
public class PanelTitleComponent extends JPanel
{
    /**
     * Tooltip while the preview is hidden; the next line's text is used while it is shown.
     */
    private static final String PREVIEW_TOOL_TIP = "Show the preview panel";
    private static final String PREVIEW_SEL_TOOL_TIP = "Hide the preview panel";

    public static final Color COL_FOREGROUND = Color.white;
    public static final Color COL_ACTIVE_BLUE_LIGHT = new Color(133, 166, 255);
    public static final Color COL_ACTIVE_BLUE_DARK = new Color(44, 66, 222);
    public static final Color COL_ACTIVE_RED_LIGHT = new Color(222, 155, 177);
    public static final Color COL_ACTIVE_RED_DARK = new Color(211, 44, 88);
    public static final Color COL_INACTIVE_RED_LIGHT = new Color(202, 188, 177);
    public static final Color COL_INACTIVE_BLUE_LIGHT = new Color(185, 185, 192);
    public static final Color COL_INACTIVE_DARK = new Color(166, 155, 144);
    public static final Color COL_BOTTOM_LINE = new Color(133, 133, 133);

    /** Color identifier for active top left corner background color */
    public static final int ACTIVE_BG_LEFT_COLOR = 1;
    /** Color identifier for active top middle background color */
    public static final int ACTIVE_BG_MIDDLE_COLOR = 2;
    /** Color identifier for inactive top left corner background color */
    public static final int INACTIVE_BG_LEFT_COLOR = 3;
    /** Color identifier for inactive top middle background color */
    public static final int INACTIVE_BG_MIDDLE_COLOR = 4;
    /** Color identifier for active bottom line color */
    public static final int ACTIVE_BOTTOM_LINE_COLOR = 5;
    /** Color identifier for inactive bottom line color */
    public static final int INACTIVE_BOTTOM_LINE_COLOR = 6;

    /**
     * Card names that the caller must use when adding the normal and preview panels to the
     * CardLayout container; setPreview shows cards only by these names.
     */
    public static final String CARD_NORMAL = "normal";
    public static final String CARD_PREVIEW = "preview";

    /** Image for showing preview mode */
    private static ImageIcon s_previewIcon = null;
    /** Image for showing selected preview mode */
    private static ImageIcon s_previewSelIcon = null;

    /**
     * True after setActiveColors, false after setInactiveColors.
     */
    private boolean m_bIsActive;
    private Icon m_titleImage;
    private String m_title;
    private boolean m_bIsPreviewSelected = false;
    private JPanel m_parentPanel;
    private JPanel m_normalPanel;
    private JPanel m_previewPanel;
    private PanelTitleChangeListener m_changeListener;
    /**
     * Colors that paintComponent actually draws with; they change only when setActiveColors or
     * setInactiveColors copies in the matching m_std* values.
     */
    private Color m_fgColor;
    private Color m_stdFgColor;
    private Color m_topBgColor;
    private Color m_middleBgColor;
    /**
     * Source colors for the two states, changed by setBackground and the standard-color setters
     * without affecting the painted colors until the next state switch.
     */
    private Color m_stdActiveTopBgColor;
    private Color m_stdInactiveTopBgColor;
    private Color m_stdActiveMiddleBgColor;
    private Color m_stdInactiveMiddleBgColor;
    private Color m_bottomLineColor;
    private Color m_stdActiveBottomLineColor;
    private Color m_stdInactiveBottomLineColor;
    /**
     * True paints one gradient over the whole bar; false paints two mirrored gradients meeting
     * near the vertical middle.
     */
    private boolean m_bSimpleGradient;
    /**
     * Set by the first paint; until then the color and gradient setters skip their repaint
     * request.
     */
    private boolean m_bHasPainted = false;

    private JLabel previewCtrl;

    private JLabel titleLabel;

    public PanelTitleComponent()
    {
        this(" ", null);
    }

    public PanelTitleComponent(String title)
    {
        this(title, null);
    }

    public PanelTitleComponent(String title, Icon image)
    {
        m_titleImage = image;
        m_title = title;
        // Null or empty titles become a single space, the same rule setText applies.
        if (m_title == null || m_title.length() == 0)
            m_title = " ";
        m_previewPanel = null;
        m_normalPanel = null;
        m_parentPanel = null;
        m_changeListener = null;
        initComponents();
        // The icons are static, so the first instance constructed loads them once for every later
        // instance.
        if (s_previewIcon == null)
        {
            // Load only once
            s_previewIcon = ImageHolder.loadStandardImage("images/preview.gif", this);
            s_previewSelIcon = ImageHolder.loadStandardImage("images/preview_sel.gif", this);
        }
        titleLabel.setText(m_title);
        boolean bRedColors = false;
        // When os.name is "Windows XP" the blue set is always used; otherwise red is chosen only
        // when the active caption color has more red than blue, e.g. a caption of (200, 50, 50)
        // gives red.
        if ("Windows XP".equalsIgnoreCase(System.getProperty("os.name")) == false)
        {
            bRedColors = SystemColor.activeCaption.getRed() > SystemColor.activeCaption.getBlue();
        }

        m_stdFgColor = COL_FOREGROUND;
        if (bRedColors == true)
            setRedStandardColors();
        else
            setBlueStandardColors();
        // Set after the standard-color call because neither setRedStandardColors nor
        // setBlueStandardColors assigns the inactive top color.
        m_stdInactiveTopBgColor = COL_INACTIVE_DARK;
        m_stdActiveBottomLineColor = COL_BOTTOM_LINE;
        m_stdInactiveBottomLineColor = COL_BOTTOM_LINE;

        m_bIsActive = true;
        // Runs before the component is showing, so it only fills the painted colors without
        // repainting.
        setActiveColors();

        // Passing false makes m_bSimpleGradient true, so the single gradient is the default.
        setCaneGradient(false);

        Font fn = titleLabel.getFont();
        Font newFont = fn.deriveFont(Font.BOLD);
        titleLabel.setFont(newFont);
        titleLabel.setForeground(m_fgColor);
        titleLabel.setOpaque(false);
    }

    /**
     * The preview panel's parent must be parentPanel itself, since setPreview shows a card on that
     * parent through parentPanel's CardLayout. The listener is not notified of this initial
     * selection.
     */
    public void setPanelComponents(JPanel parentPanel, JPanel normalPanel, JPanel previewPanel, boolean bSelectPreviewPanel)
    {
        // Set parent panel, normal viewer panel and the preview panel.
        m_parentPanel = parentPanel;
        m_normalPanel = normalPanel;
        m_previewPanel = previewPanel;
        setPreview(bSelectPreviewPanel);
    }

    public void setText(String title)
    {
        if (title == null || title.length() == 0)
            m_title = " ";
        else
            m_title = title;
        titleLabel.setText(m_title);
    }

    public boolean isPreview()
    {
        return m_bIsPreviewSelected;
    }

    /**
     * Does nothing before setPanelComponents has stored a parent panel. It updates the icon and
     * tooltip, then shows the matching card. Unlike a click, it never calls the change listener.
     */
    public void setPreview(boolean bIsPreview)
    {
        if (m_parentPanel == null)
            return;
        m_bIsPreviewSelected = bIsPreview;
        previewCtrl.setIcon(m_bIsPreviewSelected ? s_previewSelIcon : s_previewIcon);
        previewCtrl.setToolTipText(m_bIsPreviewSelected ? PREVIEW_SEL_TOOL_TIP : PREVIEW_TOOL_TIP);
        if (m_bIsPreviewSelected == true)
            ((CardLayout) m_parentPanel.getLayout()).show(m_previewPanel.getParent(), CARD_PREVIEW);
        else
            ((CardLayout) m_parentPanel.getLayout()).show(m_previewPanel.getParent(), CARD_NORMAL);
    }

    /**
     * Only one listener is kept: a second call replaces the first, and null removes it.
     */
    public void addChangeListener(PanelTitleChangeListener changeListener)
    {
        m_changeListener = changeListener;
    }

    /**
     * Repaints only when showing; otherwise the new colors appear at the next paint.
     */
    public void setActiveColors()
    {
        m_bIsActive = true;

        m_fgColor = m_stdFgColor;
        m_topBgColor = m_stdActiveTopBgColor;
        m_middleBgColor = m_stdActiveMiddleBgColor;
        m_bottomLineColor = m_stdActiveBottomLineColor;
        if (isShowing())
            repaint();
    }

    public void setInactiveColors()
    {
        m_bIsActive = false;

        m_fgColor = m_stdFgColor;
        m_topBgColor = m_stdInactiveTopBgColor;
        m_middleBgColor = m_stdInactiveMiddleBgColor;
        m_bottomLineColor = m_stdInactiveBottomLineColor;
        if (isShowing())
            repaint();
    }

    /**
     * Color.brighter divides each channel by 0.7, capped at 255, and colors whose channel average
     * is below 200 get it twice. For example (100, 100, 100) becomes (142, 142, 142) and then
     * (202, 202, 202).
     */
    public Color getBrighterColor(Color color)
    {
        int avgVal = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
        Color col = color.brighter();
        if (avgVal < 200)
            col = col.brighter();
        return col;
    }

    /**
     * True selects the two-part gradient that runs dark, light, dark.
     */
    public void setCaneGradient(boolean bCane)
    {
        // Set simple gradient to negative value of cane gradient ...
        m_bSimpleGradient = !bCane;
        if (m_bHasPainted == true)
        {
            Dimension siz = getSize();
            if (siz.width > 0 && siz.height > 0)
                repaint(new Rectangle(siz));
        }
    }

    /**
     * Null colors and unknown identifiers change nothing, though an unknown identifier still
     * triggers the repaint. Only the standard colors are stored, so the bar shows the new color
     * after the next setActiveColors or setInactiveColors call.
     */
    public void setBackground(int whichColor, Color newColor)
    {
        if (newColor == null)
            return;
        switch (whichColor)
        {
            case ACTIVE_BG_LEFT_COLOR:
                m_stdActiveTopBgColor = newColor;
                break;

            case ACTIVE_BG_MIDDLE_COLOR:
                if (newColor != null)
                    m_stdActiveMiddleBgColor = newColor;
                break;

            case INACTIVE_BG_LEFT_COLOR:
                m_stdInactiveTopBgColor = newColor;
                break;

            case INACTIVE_BG_MIDDLE_COLOR:
                if (newColor != null)
                    m_stdInactiveMiddleBgColor = newColor;
                break;

            case ACTIVE_BOTTOM_LINE_COLOR:
                m_stdActiveBottomLineColor = newColor;
                break;

            case INACTIVE_BOTTOM_LINE_COLOR:
                m_stdInactiveBottomLineColor = newColor;
                break;

            default:
                break;
        }
        if (m_bHasPainted == true)
        {
            Dimension siz = getSize();
            if (siz.width > 0 && siz.height > 0)
                repaint(new Rectangle(siz));
        }
    }

    /**
     * Leaves the inactive top color and both bottom line colors untouched. As with setBackground,
     * it reaches the painted colors only at the next state switch.
     */
    public void setRedStandardColors()
    {
        m_stdActiveTopBgColor = COL_ACTIVE_RED_DARK;
        m_stdActiveMiddleBgColor = COL_ACTIVE_RED_LIGHT;
        m_stdInactiveMiddleBgColor = COL_INACTIVE_RED_LIGHT;
        if (m_bHasPainted == true)
        {
            Dimension siz = getSize();
            if (siz.width > 0 && siz.height > 0)
                repaint(new Rectangle(siz));
        }
    }

    public void setBlueStandardColors()
    {
        m_stdActiveTopBgColor = COL_ACTIVE_BLUE_DARK;
        m_stdActiveMiddleBgColor = COL_ACTIVE_BLUE_LIGHT;
        m_stdInactiveMiddleBgColor = COL_INACTIVE_BLUE_LIGHT;
        if (m_bHasPainted == true)
        {
            Dimension siz = getSize();
            if (siz.width > 0 && siz.height > 0)
                repaint(new Rectangle(siz));
        }
    }

    /**
     * Both gradients use y coordinates derived by integer division. For a height of 20, middleY =
     * 20 / 2 - 2 = 8 and bottomY = 17. The simple mode fades from the middle color at y 0 to the
     * top color at y 17. The cane mode fades top to middle over rows 0 to 7, then middle back to
     * top from row 8. The last row, y 19, is left for the bottom line.
     */
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        Dimension siz = getSize();
        if (siz.width <= 0 || siz.height <= 0)
            return;
        float  middleY = siz.height / 2 - 2;
        float  bottomY = siz.height - 3;

        // The previous paint is restored so the child label and icon are drawn with the Graphics
        // state they expect.
        Paint oldPaint = g2d.getPaint();
        if (m_bSimpleGradient == true)
        {
            GradientPaint paint = new GradientPaint(0, 0, m_middleBgColor,
                                                    0, bottomY, m_topBgColor);
            g2d.setPaint(paint);
            g2d.fillRect(0, 0, siz.width, siz.height-1);
        }
        else
        {
            // First gradient from 0 to middle
            int middleYint = (int) middleY;
            GradientPaint paint = new GradientPaint(0, 0, m_topBgColor,
                                                    0, middleY, m_middleBgColor);
            g2d.setPaint(paint);
            g2d.fillRect(0, 0, siz.width, middleYint);

            // Second gradient from middle to bottom
            paint = new GradientPaint(0, middleY, m_middleBgColor,
                                      0, bottomY, m_topBgColor);
            g2d.setPaint(paint);
            g2d.fillRect(0, middleYint, siz.width, siz.height-2);
        }

        g2d.setPaint(oldPaint);
        if (m_bottomLineColor != null)
        {
            Color oldColor = g2d.getColor();
            g2d.setColor(m_bottomLineColor);
            g2d.drawLine(0, siz.height-1, siz.width-1, siz.height-1);
            g2d.setColor(oldColor);
        }

        // Marks the first completed paint, allowing later setters to request repaints.
        m_bHasPainted = true;
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        titleLabel = new JLabel();
        previewCtrl = new JLabel();

        setLayout(new GridBagLayout());

        titleLabel.setText("Title");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The title takes all extra width in column 0, while the preview icon keeps its fixed 60 x
        // 16 cell in column 1.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        add(titleLabel, gridBagConstraints);

        previewCtrl.setMaximumSize(new Dimension(60, 16));
        previewCtrl.setMinimumSize(new Dimension(60, 16));
        previewCtrl.setPreferredSize(new Dimension(60, 16));
        previewCtrl.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                onPreviewCtrlClicked(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        add(previewCtrl, gridBagConstraints);

    }

    /**
     * Clicks before setPanelComponents are ignored. The listener is called after the card switch,
     * so it sees the already toggled state.
     */
    private void onPreviewCtrlClicked(MouseEvent evt)
    {
        if (m_parentPanel == null)
            return;
        setPreview(!m_bIsPreviewSelected);
        if (m_changeListener != null)
        {
            m_changeListener.onTitleSelectionChanged(m_bIsPreviewSelected == true ? PanelTitleChangeListener.SEL_PREVIEW : PanelTitleChangeListener.SEL_NORMAL);
        }
    }
}
