/*
 * The three display states a device can have while picking.
 */
package com.amazon.whasettings.pairing.uistate;

public enum SelectionStateEnum {
  SELECTED,
  SELECTABLE,
  UNSELECTABLE
}
