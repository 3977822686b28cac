/*
 * A Button that acts as one checkable tab. setSelected mirrors its checked flag in the background
 * and text colour, and changes are reported to the TabGroupRole given through setGroup. XML
 * attributes supply the normal and checked backgrounds and the starting state. A click only ever
 * checks the button, so unchecking has to come from outside, for example TabButtonGroup.check.
 */
package com.mirovik.star.filemanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

import com.mirovik.star.filemanager.StyleableIds;

public class TabButton extends Button
    implements Checkable
{
  
  private TabGroupRole group;
  private boolean checked;
  /**
   * Both constructors set this and uncheckedTextColor to -1, which setSelected treats as no custom
   * colour.
   */
  private int checkedTextColor;
  private int uncheckedTextColor;
  private int normalBackground;
  private int checkedBackground;
  
  public TabButton(Context context)
  {
    super(context);
    checkedTextColor = -1;
    uncheckedTextColor = -1;
  }
  
  public TabButton(Context context, AttributeSet attributeset)
  {
    super(context, attributeset);
    checkedTextColor = -1;
    uncheckedTextColor = -1;
    // Indexes 0 and 1 hold background resource ids (0 if absent), and index 2 holds the starting
    // checked state.
    TypedArray typedarray = context.obtainStyledAttributes(attributeset, StyleableIds.styleableIds);
    normalBackground = typedarray.getResourceId(0, 0);
    checkedBackground = typedarray.getResourceId(1, 0);
    boolean flag = typedarray.getBoolean(2, false);
    // group is still null at this point, so this call sets the flag and the look without notifying
    // anyone.
    setChecked(flag);
    typedarray.recycle();
  }
  
  final void setGroup(TabGroupRole tabgrouprole)
  {
    group = tabgrouprole;
  }
  
  @Override
  public boolean isChecked()
  {
    return checked;
  }
  
  @Override
  public void setChecked(boolean flag)
  {
    // The look is refreshed on every call, but the group hears only about a real change of the
    // flag.
    setSelected(flag);
    if(checked != flag)
    {
      checked = flag;
      if(group != null)
        group.onCheckedChanged(this, flag);
    }
  }
  
  /**
   * A click checks an unchecked button, as a radio button does; a checked one stays checked.
   */
  @Override
  public boolean performClick()
  {
    // toggle runs before super.performClick, so the group learns the new state before any click
    // listener runs.
    if(!checked)
      toggle();
    return super.performClick();
  }
  
  @Override
  public void toggle()
  {
    setChecked(!checked);
  }
  
  @Override
  public void setSelected(boolean flag)
  {
    // -1 is opaque white for checked text, and -7829368 (0xFF888888) is grey for unchecked text. A
    // background id of 0 removes the background.
    if(flag)
    {
      setBackgroundResource(checkedBackground);
      if(checkedTextColor == -1)
        setTextColor(-1);
      else
        setTextColor(checkedTextColor);
    } else
    {
      setBackgroundResource(normalBackground);
      if(uncheckedTextColor == -1)
        setTextColor(-7829368);
      else
        setTextColor(uncheckedTextColor);
    }
  }
}
