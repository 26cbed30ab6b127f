/*
 * Registers the filter tool's panel and its title with UiState in a static initializer, which runs
 * once when the class is first initialized; the constructor ignores its settings argument.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;

public final class FilterToolRegistration {
   static {
      // Both registrations use the same tool id, which ties the panel to its title.
      UiState.registerPanel(new ToolDescriptor("imgly_tool_filter", FilterToolPanel.class));
      UiState.registerTitle(new FilterToolOption("imgly_tool_filter", FilterTitleIds.pesdk_filter_title_name));
   }

   public FilterToolRegistration(final EditorSettings settings) {
   }
}
