/*
 * Works as a radio group inside a LinearLayout. selectedId holds the view id of the selected
 * TabButton child, or -1 when none is selected. The selection can change through check, through
 * adding a TabButton that is already checked, or through an id read from XML and applied in
 * onFinishInflate. Each path unchecks the previous child, then updateSelection stores the id and
 * tells the TabHostMarker listener. The group installs its own hierarchy listener and keeps any
 * caller's listener inside it.
 */
package com.mirovik.star.filemanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mirovik.star.filemanager.StyleableIds;

public class TabButtonGroup extends LinearLayout
{
  private int selectedId;
  TabGroupRole clickListener;
  private TabHostMarker selectionListener;
  private TabGroupChildListener hierarchyListener;
  /**
   * True only while the group itself is calling setChildChecked. It is cleared before
   * updateSelection notifies the listener.
   */
  boolean updating;
  
  public TabButtonGroup(Context context)
  {
    super(context);
    selectedId = -1;
    updating = false;
    init();
  }
  
  public TabButtonGroup(Context context, AttributeSet attributeset)
  {
    super(context, attributeset);
    selectedId = -1;
    updating = false;
    // Index 0 gives the id of the child to check first. It is only applied in onFinishInflate,
    // once the children exist.
    TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableIds.extraIds);
    int i = typedarray.getResourceId(0, -1);
    if(i != -1)
      selectedId = i;
    typedarray.recycle();
    init();
  }
  
  private void init()
  {
    // The child listener is passed to super because this class's own setOnHierarchyChangeListener
    // only stores a listener and does not install it.
    clickListener = new TabGroupBinder(this, (byte) 0);
    hierarchyListener = new TabGroupChildListener(this, (byte) 0);
    super.setOnHierarchyChangeListener(hierarchyListener);
  }
  
  /**
   * Ids with no matching view, or whose view is not a TabButton, are skipped without error.
   */
  private void setChildChecked(int i, boolean flag)
  {
    View view = findViewById(i);
    if(view != null && (view instanceof TabButton))
      ((TabButton)view).setChecked(flag);
  }
  
  private void updateSelection(int i)
  {
    selectedId = i;
    if(selectionListener != null)
    {
      TabHostMarker tabhostmarker = selectionListener;
      int j = selectedId;
      tabhostmarker.onCheckedChanged(this, j);
    }
  }
  
  public final void setSelectionListener(TabHostMarker listener)
  {
    selectionListener = listener;
  }
  
  /**
   * Checking the current id does nothing, but check(-1) always clears and notifies, even when
   * nothing is selected. For example, with selectedId 5, check(7) unchecks 5, checks 7 and reports
   * 7; a second check(7) is a no-op.
   */
  public final void check(int i)
  {
    if(i == -1 || i != selectedId)
    {
      updating = true;
      if(selectedId != -1)
        setChildChecked(selectedId, false);
      if(i != -1)
        setChildChecked(i, true);
      updating = false;
      updateSelection(i);
    }
  }
  
  @Override
  public void addView(View view, int i, android.view.ViewGroup.LayoutParams layoutparams)
  {
    // A TabButton that arrives checked takes over the selection. The earlier child is unchecked
    // and the new id is recorded before the view is added, so among several checked children the
    // last one added wins.
    if(view instanceof TabButton)
    {
      TabButton tabbutton = (TabButton)view;
      if(tabbutton.isChecked())
      {
        updating = true;
        if(selectedId != -1)
          setChildChecked(selectedId, false);
        updating = false;
        updateSelection(tabbutton.getId());
      }
    }
    super.addView(view, i, layoutparams);
  }
  
  @Override
  protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams layoutparams)
  {
    // This check and the two generate methods below give children params whose missing width or
    // height falls back to wrap_content.
    return layoutparams instanceof TabButtonGroup$LayoutParams;
  }
  
  @Override
  protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams()
  {
    return new TabButtonGroup$LayoutParams();
  }
  
  @Override
  public android.widget.LinearLayout.LayoutParams generateLayoutParams(AttributeSet attributeset)
  {
    return new TabButtonGroup$LayoutParams(getContext(), attributeset);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // addView may have replaced the XML id while children were inflated. Whichever id selectedId
    // holds now is checked and reported.
    if(selectedId != -1)
    {
      updating = true;
      setChildChecked(selectedId, true);
      updating = false;
      updateSelection(selectedId);
    }
  }
  
  @Override
  public void setOnHierarchyChangeListener(android.view.ViewGroup.OnHierarchyChangeListener onhierarchychangelistener)
  {
    // The caller's listener is handed to the group's own child listener as previousListener, so
    // the group's listener stays installed.
    hierarchyListener.previousListener = onhierarchychangelistener;
  }
  
}
