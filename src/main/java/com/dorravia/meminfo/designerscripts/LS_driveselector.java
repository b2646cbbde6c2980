/*
 * Stretches listview1 to cover the whole given width and height from the top-left corner; the
 * scale argument is not read and no other view is touched.
 */
package com.dorravia.meminfo.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_driveselector {

public static void LS_general(java.util.LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
views.get("listview1").vw.setLeft(0);
views.get("listview1").vw.setTop(0);
views.get("listview1").vw.setWidth((1)*width);
views.get("listview1").vw.setHeight((1)*height);
}
}
