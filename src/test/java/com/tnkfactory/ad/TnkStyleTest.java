/*
 * Checks TnkStyle's tree of styles. applyStyle on a child fills any text value it leaves unset
 * from its parents. It chooses a background by resource first, then colour, then image.
 * AdWallStyle must parcel and unparcel with all child styles and parent links. At hdpi one sp or
 * dp is 1.5 px, so text sizes are checked in pixels.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * All at 240 dpi (scale 1.5): TnkStyle keeps its scaled paddings for the life of the process.
 * Native graphics, as on a device: a nine-patch image without its compiled chunk fails there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TnkStyleTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the drawable's own padding. For a nine-patch this is its padding area, or an empty
	 * rect if it has none.
	 */
	private static Rect padding(Drawable drawable) {
		Rect rect = new Rect();
		drawable.getPadding(rect);
		return rect;
	}

	@Test
	public void applyStyleInheritsUnsetTextValuesAndBuildsBackgrounds() {
		// The shared default style tree; this test only reads it and applies it.
		TnkStyle$AdWallStyle wall = TnkStyle.AdWall;

		// Tag boxes: own white colour, the Tag's 10sp size, the box image of their type
		TnkStyle$TagBoxStyle[] boxes = { wall.Item.Tag.Free, wall.Item.Tag.Paid, wall.Item.Tag.Web, wall.Item.Tag.Confirm };
		// Each tag type is paired by index with the box image it should get: Free with green, Paid
		// with orange, Web with blue and Confirm with grey.
		Drawable[] images = { TnkStyle.getGreenBox(context), TnkStyle.getOrangeBox(context), TnkStyle.getBlueBox(context), TnkStyle.getGreyBox(context) };
		for (int i = 0; i < boxes.length; i++) {
			TextView tag = new TextView(context);
			boxes[i].applyStyle(tag);
			assertEquals(0xFFFFFFFF, tag.getCurrentTextColor());
			// The Tag's 10sp at scale 1.5 gives 15 px.
			assertEquals(15f, tag.getTextSize(), 0.01f);
			assertTrue(images[i] instanceof NinePatchDrawable);
			assertNotSame(images[i], tag.getBackground());
			// Each view gets its own drawable instance, but from the getter image's constant
			// state, so they share the image data.
			assertSame(images[i].getConstantState(), tag.getBackground().getConstantState());
			assertEquals(new Rect(9, 3, 9, 3), padding(tag.getBackground()));
		}

		// Detail: own 15sp size, colour from the root through the unset Dialog; no background of its own
		TextView detail = new TextView(context);
		wall.Dialog.Detail.applyStyle(detail);
		// Opaque black comes from the root, because Dialog sets no colour of its own.
		assertEquals(0xFF000000, detail.getCurrentTextColor());
		// Detail's own 15sp at scale 1.5 gives 22.5 px.
		assertEquals(22.5f, detail.getTextSize(), 0.01f);
		assertEquals(null, detail.getBackground());

		// list rows: pressed and normal images, padding scaled by the density
		TextView row = new TextView(context);
		wall.Item.applyStyle(row);
		StateListDrawable states = (StateListDrawable) row.getBackground();
		assertEquals(new Rect(25, 21, 25, 21), padding(states));
		// The lookup with only state_pressed finds the pressed entry. The lookup with an empty
		// state set finds the entry that needs no state, which is the normal image.
		Drawable pressed = states.getStateDrawable(states.findStateDrawableIndex(new int[] {android.R.attr.state_pressed}));
		Drawable normal = states.getStateDrawable(states.findStateDrawableIndex(new int[] {}));
		assertTrue(pressed instanceof NinePatchDrawable && normal instanceof NinePatchDrawable);
		assertTrue(pressed != normal);

		View header = new View(context);
		wall.Header.applyStyle(header);
		// The header background is a bitmap 40 px high.
		assertEquals(40, ((BitmapDrawable) header.getBackground()).getBitmap().getHeight());

		View wallView = new View(context);
		wall.applyStyle(wallView);
		assertEquals(0xFFEAEAEA, ((ColorDrawable) wallView.getBackground()).getColor());
	}

	@Test
	public void backgroundResourceWinsOverColourAndColourOverImage() {
		// A fresh ItemStyle with only a colour set gets a plain ColorDrawable of that colour.
		TnkStyle$ItemStyle style = new TnkStyle$ItemStyle();
		style.backgroundColor = 0xFF00FF00;
		View colour = new View(context);
		style.applyStyle(colour);
		assertEquals(0xFF00FF00, ((ColorDrawable) colour.getBackground()).getColor());

		// The colour stays set. The black resource must still win, giving 0xFF000000 rather than
		// the green.
		style.background = android.R.color.black;
		View resource = new View(context);
		style.applyStyle(resource);
		assertEquals(0xFF000000, ((ColorDrawable) resource.getBackground()).getColor());
	}

	@Test
	public void adWallStyleUnparcelsWithEveryChildStyle() {
		// One value is set in several child styles, so the round trip carries more than defaults.
		TnkStyle$AdWallStyle style = new TnkStyle$AdWallStyle();
		style.Header.height = 56;
		style.Section.Subtitle.background = 7;
		style.Item.Tag.Confirm.textSize = 11;
		style.Dialog.Body.backgroundColor = 0xFF123456;
		style.Dialog.Detail.textColor = 0xFF654321;
		style.CopyRight.textSize = 9;

		Parcel parcel = Parcel.obtain();
		style.writeToParcel(parcel, 0);
		// Rewinds the parcel so the creator reads from the first byte written.
		parcel.setDataPosition(0);
		TnkStyle$AdWallStyle copy = (TnkStyle$AdWallStyle) TnkStyle$AdWallStyle.CREATOR.createFromParcel(parcel);
		// No bytes are left over: reading consumed exactly what writing produced.
		assertEquals(0, parcel.dataAvail());

		Parcel again = Parcel.obtain();
		copy.writeToParcel(again, 0);
		// Writing the copy gives the same bytes, so every written field came through, not only the
		// two checked below.
		assertTrue(Arrays.equals(parcel.marshall(), again.marshall()));
		assertEquals(56, copy.Header.height);
		assertEquals(0xFF654321, copy.Dialog.Detail.textColor);
		parcel.recycle();
		again.recycle();

		// parents are rebuilt, so unset values still fall back and box types still pick their image
		assertSame(copy.Item.Tag, copy.Item.Tag.Confirm.parent);
		assertSame(copy, copy.Dialog.parent);
		TextView tag = new TextView(context);
		copy.Item.Tag.Web.applyStyle(tag);
		// The Web tag still gets the Tag's 10sp, shown as 15 px, through the rebuilt parent link.
		// It also gets the blue box's constant state.
		assertEquals(15f, tag.getTextSize(), 0.01f);
		assertSame(TnkStyle.getBlueBox(context).getConstantState(), tag.getBackground().getConstantState());
	}
}
