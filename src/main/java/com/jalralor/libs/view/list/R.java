package com.jalralor.libs.view.list;

public final class R {
    public static final class attr {
        /**  Reference to a view to show as an empty view
            ============
0x7f01010b

<p>Related methods:
<ul>
<li>{@link android.content.res.TypedArray#getString getString}</li>
<li>{@link android.content.res.TypedArray#getText(int) getText}</li>
</ul>

          @attr description  */
        public static final int emptyView=0x7f01010b;
        /**  Reference to a view to show as an error view
            ============
0x7f01010c

<p>Related methods:
<ul>
<li>{@link android.content.res.TypedArray#getString getString}</li>
<li>{@link android.content.res.TypedArray#getText(int) getText}</li>
</ul>

          @attr description  */
        public static final int errorView=0x7f01010c;
        /**  Reference to a view to show as a loading view
            ============
0x7f01010a

<p>Related methods:
<ul>
<li>{@link android.content.res.TypedArray#getString getString}</li>
<li>{@link android.content.res.TypedArray#getText(int) getText}</li>
</ul>

          @attr description  */
        public static final int loadingView=0x7f01010a;
    }
    public static final class style {
        public static final int PinList=0x7f0a00fc;
        public static final int PinList_TextView=0x7f0a00fd;
    }
    public static final class string {
        public static final int common_list_empty_text=0x7f060047;
        public static final int common_list_error_retry_text=0x7f060048;
        public static final int common_list_error_text=0x7f060049;
        public static final int common_list_error_time_out_text=0x7f06004a;
        public static final int footer_load_more=0x7f06004f;
    }
    public static final class drawable {
        public static final int ic_error=0x7f0200fc;
    }
    public static final class id {
        public static final int common_empty_text=0x7f0c0184;
        public static final int load_more_footer=0x7f0c00e7;
        public static final int load_more_lab_view=0x7f0c00e8;
        public static final int progressBar=0x7f0c00e6;
    }
    public static final class layout {
        public static final int footer_load_more=0x7f030041;
        public static final int list_empty_view=0x7f030075;
        public static final int list_error_view=0x7f030076;
        public static final int list_loading_view=0x7f030077;
    }
    public static final class dimen {
        public static final int empty_message_text_size=0x7f090084;
    }
    public static final class color {
        public static final int empty_view_message_fg=0x7f070049;
        public static final int footer_load_more_text=0x7f07004b;
    }
    public static final class styleable {
        /** Attributes that can be used with a PinListView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PinListView_emptyView com.jalralor.libs.view.list:emptyView}</code></td><td> Reference to a view to show as an empty view
            ============
0x7f01010b </td></tr>
           <tr><td><code>{@link #PinListView_errorView com.jalralor.libs.view.list:errorView}</code></td><td> Reference to a view to show as an error view
            ============
0x7f01010c </td></tr>
           <tr><td><code>{@link #PinListView_loadingView com.jalralor.libs.view.list:loadingView}</code></td><td> Reference to a view to show as a loading view
            ============
0x7f01010a   </td></tr>
           </table>
           @see #PinListView_emptyView
           @see #PinListView_errorView
           @see #PinListView_loadingView
         */
        public static final int[] PinListView={
            0x7f01010a, 0x7f01010b, 0x7f01010c
        };
        /**
          <p>This symbol is the offset where the {@link com.jalralor.libs.view.list.R.attr#emptyView}
          attribute's value can be found in the {@link #PinListView} array.


          <p>Related Documentation: 0x7f01010b
*/
        public static final int PinListView_emptyView = 1;
        /**
          <p>This symbol is the offset where the {@link com.jalralor.libs.view.list.R.attr#errorView}
          attribute's value can be found in the {@link #PinListView} array.


          <p>Related Documentation: 0x7f01010c
*/
        public static final int PinListView_errorView = 2;
        /**
          <p>This symbol is the offset where the {@link com.jalralor.libs.view.list.R.attr#loadingView}
          attribute's value can be found in the {@link #PinListView} array.


          <p>Related Documentation: 0x7f01010a
*/
        public static final int PinListView_loadingView = 0;
    }
}
