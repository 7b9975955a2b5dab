package app.table;

import com.solvavo.api.ui.dx;

/**
 * The looks of a table: its skins, separators and the texts its check indicators show.
 */
public interface Styleable
{
	// The check state kept in a row indicator's tag.
	Boolean CHECKED = Boolean.TRUE;
	Boolean UNCHECKED = Boolean.FALSE;

	void setBackgroundSkin(dx skin);

	void setActiveSkin(dx skin);

	void setDefaultSkin(dx style);

	void setHoverSkin(dx style);

	void setPressedSkin(dx selectionStyle);

	void setSeparatorSkin(dx separatorStyle);

	void setSeparatorSize(int separatorHeight, int separatorGap);

	void setSelectedText(String text);

	void setUnselectedText(String text);
}
