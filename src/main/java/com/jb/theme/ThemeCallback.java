package com.jb.theme;

import android.content.Context;

public interface ThemeCallback
{
	/* Applies the given theme style using the given context. */

    public void apply (Context context, ThemeStyle theme);

    public void refresh();

    public void nextPage();

    public void previousPage();
}
