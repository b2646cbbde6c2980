/*
 * Sizes and positions the named views of one screen from the given width, height and scale, with
 * two alternative layout methods that differ mainly in the header block. Each method fills the
 * screen with panel1, builds a header of right-aligned labels beside a square image, stacks five
 * equal progress bars each covered by a label of the same top and height, and pins button1 to the
 * bottom. Later views read the geometry already set on earlier ones, so statement order matters.
 * Every looked-up name must be present in the map, since each result is dereferenced straight
 * away.
 */
package com.dorravia.meminfo.designerscripts;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_main {

/**
 * Each view gets its width or height before any left or top that depends on it. With width 320,
 * height 480 and scale 1 the header resolves to label5 at top 4 with height 43, label4 at top 48
 * with height 24, and label7 at top 77 with height 57, width 208 and left 105.
 */
public static void LS_320x480_1(java.util.LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
views.get("panel1").vw.setWidth((1)*width);
views.get("panel1").vw.setHeight((1)*height);
// Centering takes half the screen minus half the view's own size; because panel1 spans the full
// screen this resolves to 0 on both axes.
views.get("panel1").vw.setLeft((int)((0.5)*width-views.get("panel1").vw.getWidth()/2));
views.get("panel1").vw.setTop((int)((0.5)*height-views.get("panel1").vw.getHeight()/2));
LayoutBuilder.scaleView(views.get("label5"));
views.get("label5").vw.setWidth((int)((0.55)*width));
views.get("label5").vw.setHeight((int)((0.09)*height));
views.get("label5").vw.setTop((int)((0.01)*height));
// The right edge sits at 98% of the width, a 2% margin: 313.6 - 176 gives left 137 for width 320.
views.get("label5").vw.setLeft((int)((0.98)*width-views.get("label5").vw.getWidth()));
LayoutBuilder.scaleView(views.get("label4"));
views.get("label4").vw.setHeight((int)((0.05)*height));
views.get("label4").vw.setWidth((int)((0.35)*width));
views.get("label4").vw.setTop((int)(views.get("label5").vw.getTop()+views.get("label5").vw.getHeight()+1.0*scale));
// The left is chosen so that label4's right edge lines up with label5's right edge, whatever their
// widths.
views.get("label4").vw.setLeft(views.get("label5").vw.getLeft()+views.get("label5").vw.getWidth()-views.get("label4").vw.getWidth());

LayoutBuilder.scaleView(views.get("label7"));
views.get("label7").vw.setWidth((int)((0.65)*width));
views.get("label7").vw.setHeight((int)((0.12)*height));
// Stacks label7 under label4 with a 5*scale gap, so label4's top and height must already be final.
views.get("label7").vw.setTop((int)(views.get("label4").vw.getTop()+views.get("label4").vw.getHeight()+5.0*scale));
views.get("label7").vw.setLeft((int)((0.98)*width-views.get("label7").vw.getWidth()));

// The image side is the smaller of the header's height from label5's top to label7's bottom (less
// 1% of height) and the free room left of label7 (less the 2% left margin). For the 320x480
// example: min(77 + 57 - 4 - 4.8 = 125.2, 105 - 6.4 = 98.6) = 98.6. The result is kept as text and
// parsed back to a double at each use.
String ih = BA.NumberToString(Math.min(views.get("label7").vw.getTop()+views.get("label7").vw.getHeight()-views.get("label5").vw.getTop()-0.01*height, views.get("label7").vw.getLeft()-0.02*width));


views.get("imageview1").vw.setLeft((int)((0.02)*width));
// Width and height both come from ih, which keeps the image square; the cast truncates 98.6 to 98.
views.get("imageview1").vw.setWidth((int)(Double.parseDouble(ih)));
views.get("imageview1").vw.setHeight((int)(Double.parseDouble(ih)));
views.get("imageview1").vw.setTop((int)(views.get("label5").vw.getTop()+0.01*height));


LayoutBuilder.scaleView(views.get("progressbar1"));
views.get("progressbar1").vw.setWidth((int)((0.98)*width));
views.get("progressbar1").vw.setHeight((int)((0.1)*height));
// The bar stack starts 10*scale below label7; in the example that is 77 + 57 + 10 = 144.
views.get("progressbar1").vw.setTop((int)(views.get("label7").vw.getTop()+views.get("label7").vw.getHeight()+10.0*scale));
views.get("progressbar1").vw.setLeft((int)((0.5)*width-views.get("progressbar1").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label1"));
views.get("label1").vw.setWidth((int)((0.95)*width));
// The label takes the bar's height and top and a slightly narrower centered width, so it lies over
// the bar; the bar must therefore be laid out first.
views.get("label1").vw.setHeight(views.get("progressbar1").vw.getHeight());
views.get("label1").vw.setLeft((int)((0.5)*width-views.get("label1").vw.getWidth()/2));
views.get("label1").vw.setTop(views.get("progressbar1").vw.getTop());

 // The gap between bars is 1% of the height (4.8 for height 480), held as text and parsed back
 // where it is added.
 String space = BA.NumberToString((0.01)*height);

LayoutBuilder.scaleView(views.get("progressbar2"));
views.get("progressbar2").vw.setWidth((int)((0.98)*width));
views.get("progressbar2").vw.setHeight((int)((0.1)*height));
// Each bar's top is the previous bar's bottom plus the gap. In the example the tops run 144, 196,
// 248, 300 and 352, since truncation drops the 0.8 each time.
views.get("progressbar2").vw.setTop((int)(views.get("progressbar1").vw.getTop()+views.get("progressbar1").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar2").vw.setLeft((int)((0.5)*width-views.get("progressbar2").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label2"));
views.get("label2").vw.setWidth((int)((0.95)*width));
views.get("label2").vw.setHeight(views.get("progressbar2").vw.getHeight());
views.get("label2").vw.setLeft((int)((0.5)*width-views.get("label2").vw.getWidth()/2));
views.get("label2").vw.setTop(views.get("progressbar2").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar5"));
views.get("progressbar5").vw.setWidth((int)((0.98)*width));
views.get("progressbar5").vw.setHeight((int)((0.1)*height));
views.get("progressbar5").vw.setTop((int)(views.get("progressbar2").vw.getTop()+views.get("progressbar2").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar5").vw.setLeft((int)((0.5)*width-views.get("progressbar5").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label8"));
views.get("label8").vw.setWidth((int)((0.95)*width));
views.get("label8").vw.setHeight(views.get("progressbar5").vw.getHeight());
views.get("label8").vw.setLeft((int)((0.5)*width-views.get("label8").vw.getWidth()/2));
views.get("label8").vw.setTop(views.get("progressbar5").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar4"));
views.get("progressbar4").vw.setWidth((int)((0.98)*width));
views.get("progressbar4").vw.setHeight((int)((0.1)*height));
// The stack order is progressbar1, 2, 5, 4, 3; each top reads the bar above it, so reordering
// these blocks changes which bar follows which.
views.get("progressbar4").vw.setTop((int)(views.get("progressbar5").vw.getTop()+views.get("progressbar5").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar4").vw.setLeft((int)((0.5)*width-views.get("progressbar4").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label6"));
views.get("label6").vw.setWidth((int)((0.95)*width));
views.get("label6").vw.setHeight(views.get("progressbar4").vw.getHeight());
views.get("label6").vw.setLeft((int)((0.5)*width-views.get("label6").vw.getWidth()/2));
views.get("label6").vw.setTop(views.get("progressbar4").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar3"));
views.get("progressbar3").vw.setWidth((int)((0.98)*width));
views.get("progressbar3").vw.setHeight((int)((0.1)*height));
views.get("progressbar3").vw.setTop((int)(views.get("progressbar4").vw.getTop()+views.get("progressbar4").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar3").vw.setLeft((int)((0.5)*width-views.get("progressbar3").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label3"));
views.get("label3").vw.setWidth((int)((0.95)*width));
views.get("label3").vw.setHeight(views.get("progressbar3").vw.getHeight());
views.get("label3").vw.setLeft((int)((0.5)*width-views.get("label3").vw.getWidth()/2));
views.get("label3").vw.setTop(views.get("progressbar3").vw.getTop());


LayoutBuilder.scaleView(views.get("button1"));
views.get("button1").vw.setHeight((int)((0.13)*height));
views.get("button1").vw.setWidth((int)((0.98)*width));
// Height is set before top because the top is 99% of the screen minus that height: 0.13*480
// truncates to 62, so the top is 475.2 - 62 = 413, below the last bar's bottom of 400.
views.get("button1").vw.setTop((int)((0.99)*height-views.get("button1").vw.getHeight()));
views.get("button1").vw.setLeft((int)((0.5)*width-views.get("button1").vw.getWidth()/2));


}
/**
 * This variant makes the header shorter and wider in proportion, aligns the image to label7's
 * bottom, and gives label4 and button1 minimum heights in scale units. With width 480, height 320
 * and scale 1 it puts label7 at top 9 with height 70, left 80 and width 216.
 */
public static void LS_480x320_1(java.util.LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
views.get("panel1").vw.setWidth((1)*width);
views.get("panel1").vw.setHeight((1)*height);
views.get("panel1").vw.setLeft((int)((0.5)*width-views.get("panel1").vw.getWidth()/2));
views.get("panel1").vw.setTop((int)((0.5)*height-views.get("panel1").vw.getHeight()/2));
LayoutBuilder.scaleView(views.get("label5"));
views.get("label5").vw.setWidth((int)((0.38)*width));
views.get("label5").vw.setHeight((int)((0.13)*height));
// label5 starts a fixed 5*scale from the top rather than at a fraction of the height.
views.get("label5").vw.setTop((int)(5.0*scale));
views.get("label5").vw.setLeft((int)((0.98)*width-views.get("label5").vw.getWidth()));
LayoutBuilder.scaleView(views.get("label4"));
// The height is never below 28*scale; at height 320 the 6% share is 19.2, so the floor of 28
// applies.
views.get("label4").vw.setHeight((int)(Math.max(0.06*height, 28.0*scale)));
views.get("label4").vw.setWidth((int)((0.35)*width));
views.get("label4").vw.setTop((int)(views.get("label5").vw.getTop()+views.get("label5").vw.getHeight()+1.0*scale));
views.get("label4").vw.setLeft(views.get("label5").vw.getLeft()+views.get("label5").vw.getWidth()-views.get("label4").vw.getWidth());
LayoutBuilder.scaleView(views.get("label7"));
views.get("label7").vw.setWidth((int)((0.45)*width));
views.get("label7").vw.setHeight((int)((0.22)*height));
views.get("label7").vw.setTop((int)((0.03)*height));
// The left edge is a fraction of the height, not the width: 0.25*320 gives 80.
views.get("label7").vw.setLeft((int)((0.25)*height));
// Same rule as the other variant, but with a 2*scale inset. In the 480x320 example: min(9 + 70 - 5
// - 2 = 72, 80 - 9.6 = 70.4) = 70.4, so the image is 70 square.
String ih = BA.NumberToString(Math.min(views.get("label7").vw.getTop()+views.get("label7").vw.getHeight()-views.get("label5").vw.getTop()-2.0*scale, views.get("label7").vw.getLeft()-0.02*width));


views.get("imageview1").vw.setLeft((int)((0.02)*width));
views.get("imageview1").vw.setWidth((int)(Double.parseDouble(ih)));
views.get("imageview1").vw.setHeight((int)(Double.parseDouble(ih)));
// The image's bottom is aligned with label7's bottom, which gives top 79 - 70 = 9 in the example;
// this needs the image height to be set before it.
views.get("imageview1").vw.setTop(views.get("label7").vw.getTop()+views.get("label7").vw.getHeight()-views.get("imageview1").vw.getHeight());


LayoutBuilder.scaleView(views.get("progressbar1"));
views.get("progressbar1").vw.setWidth((int)((0.98)*width));
views.get("progressbar1").vw.setHeight((int)((0.1)*height));
// The gap above the bar stack is 4% of the height instead of a scale-based amount: 79 + 12.8 gives
// top 91 in the example.
views.get("progressbar1").vw.setTop((int)(views.get("label7").vw.getTop()+views.get("label7").vw.getHeight()+0.04*height));
views.get("progressbar1").vw.setLeft((int)((0.5)*width-views.get("progressbar1").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label1"));
views.get("label1").vw.setWidth((int)((0.95)*width));
views.get("label1").vw.setHeight(views.get("progressbar1").vw.getHeight());
views.get("label1").vw.setLeft((int)((0.5)*width-views.get("label1").vw.getWidth()/2));
views.get("label1").vw.setTop(views.get("progressbar1").vw.getTop());
 String space = BA.NumberToString((0.01)*height);

LayoutBuilder.scaleView(views.get("progressbar2"));
views.get("progressbar2").vw.setWidth((int)((0.98)*width));
views.get("progressbar2").vw.setHeight((int)((0.1)*height));
// With bars 32 high and a gap of 3.2, the tops come out as 91, 126, 161, 196 and 231, so the last
// bar ends at 263.
views.get("progressbar2").vw.setTop((int)(views.get("progressbar1").vw.getTop()+views.get("progressbar1").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar2").vw.setLeft((int)((0.5)*width-views.get("progressbar2").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label2"));
views.get("label2").vw.setWidth((int)((0.95)*width));
views.get("label2").vw.setHeight(views.get("progressbar2").vw.getHeight());
views.get("label2").vw.setLeft((int)((0.5)*width-views.get("label2").vw.getWidth()/2));
views.get("label2").vw.setTop(views.get("progressbar2").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar5"));
views.get("progressbar5").vw.setWidth((int)((0.98)*width));
views.get("progressbar5").vw.setHeight((int)((0.1)*height));
views.get("progressbar5").vw.setTop((int)(views.get("progressbar2").vw.getTop()+views.get("progressbar2").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar5").vw.setLeft((int)((0.5)*width-views.get("progressbar5").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label8"));
views.get("label8").vw.setWidth((int)((0.95)*width));
views.get("label8").vw.setHeight(views.get("progressbar5").vw.getHeight());
views.get("label8").vw.setLeft((int)((0.5)*width-views.get("label8").vw.getWidth()/2));
views.get("label8").vw.setTop(views.get("progressbar5").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar4"));
views.get("progressbar4").vw.setWidth((int)((0.98)*width));
views.get("progressbar4").vw.setHeight((int)((0.1)*height));
views.get("progressbar4").vw.setTop((int)(views.get("progressbar5").vw.getTop()+views.get("progressbar5").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar4").vw.setLeft((int)((0.5)*width-views.get("progressbar4").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label6"));
views.get("label6").vw.setWidth((int)((0.95)*width));
views.get("label6").vw.setHeight(views.get("progressbar4").vw.getHeight());
views.get("label6").vw.setLeft((int)((0.5)*width-views.get("label6").vw.getWidth()/2));
views.get("label6").vw.setTop(views.get("progressbar4").vw.getTop());

LayoutBuilder.scaleView(views.get("progressbar3"));
views.get("progressbar3").vw.setWidth((int)((0.98)*width));
views.get("progressbar3").vw.setHeight((int)((0.1)*height));
views.get("progressbar3").vw.setTop((int)(views.get("progressbar4").vw.getTop()+views.get("progressbar4").vw.getHeight()+Double.parseDouble(space)));
views.get("progressbar3").vw.setLeft((int)((0.5)*width-views.get("progressbar3").vw.getWidth()/2));

LayoutBuilder.scaleView(views.get("label3"));
views.get("label3").vw.setWidth((int)((0.95)*width));
views.get("label3").vw.setHeight(views.get("progressbar3").vw.getHeight());
views.get("label3").vw.setLeft((int)((0.5)*width-views.get("label3").vw.getWidth()/2));
views.get("label3").vw.setTop(views.get("progressbar3").vw.getTop());

LayoutBuilder.scaleView(views.get("button1"));
// The button is never shorter than 37*scale; at height 320 the 13% share is 41.6, which is above
// the floor, so it becomes 41.
views.get("button1").vw.setHeight((int)(Math.max(0.13*height, 37.0*scale)));
views.get("button1").vw.setWidth((int)((0.98)*width));
views.get("button1").vw.setLeft((int)((0.5)*width-views.get("button1").vw.getWidth()/2));
// The bottom edge sits at 99% of the height: 316.8 - 41 gives top 275, clear of the last bar's
// bottom of 263 in the example.
views.get("button1").vw.setTop((int)((0.99)*height-views.get("button1").vw.getHeight()));


}
}
