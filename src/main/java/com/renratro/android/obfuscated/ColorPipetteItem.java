/*
 * Defines a selectable, non-expandable list option for a colour pipette, whose option state is a
 * ColorPipetteState2 holding one colour int. Each constructor reads the state object back from the
 * base class and keeps it as colorState, so equality, hash code and the one-pixel preview bitmap
 * all follow that colour. A pick point kept next to the state starts at -1, -1 and is not written
 * to the parcel.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * List item that shows the chosen colour as a one-pixel thumbnail inside a ColorViewHolder.
 */
public class ColorPipetteItem extends AbstractOptionItem {
   /**
    * Rebuilds items through the Parcel constructor, which restores only what the base class reads.
    */
   public static final Parcelable.Creator<ColorPipetteItem> CREATOR = new Parcelable.Creator<ColorPipetteItem>() {
      public ColorPipetteItem createFromParcel(Parcel parcel) {
         return new ColorPipetteItem(parcel);
      }

      public ColorPipetteItem[] newArray(int size) {
         return new ColorPipetteItem[size];
      }
   };
   /**
    * Typed handle on the base class's option state, so callers reach the colour without a cast.
    */
   public ColorPipetteItem.ColorPipetteState2 colorState;
   /**
    * -1 marks "no point picked"; hasPickPoint treats any value at or below zero the same way.
    */
   public float pickX;
   public float pickY;

   public ColorPipetteItem(@StringRes int nameRes) {
      super(nameRes, new ColorPipetteItem.ColorPipetteState2(0));
      this.pickX = -1.0F;
      this.pickY = -1.0F;
      // Calls super.getOptionState() rather than the override below, because the override returns
      // colorState, which is still null at this point.
      this.colorState = (ColorPipetteItem.ColorPipetteState2)super.getOptionState();
   }

   public ColorPipetteItem(Parcel parcel) {
      super(parcel);
      this.pickX = -1.0F;
      this.pickY = -1.0F;
      // Runs after super(parcel), so a restored item always has no pick point, whatever was set
      // before it was written.
      this.colorState = (ColorPipetteItem.ColorPipetteState2)super.getOptionState();
   }

   public int describeContents() {
      return 0;
   }

   @Override
   public Bitmap createPreviewBitmap(int size) {
      int color = this.colorState.getColor();
      // The size argument is ignored; a 1x1 bitmap uses only the first entry of the colour array.
      return Bitmap.createBitmap(new int[]{color, color}, 1, 1, Bitmap.Config.ARGB_8888);
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      if (other instanceof ColorPipetteItem) {
         // Only the colour state is compared, so two items with different names or pick points are
         // equal if their states match; hashCode follows the same rule.
         result = this.colorState.equals(((ColorPipetteItem)other).colorState);
      } else {
         result = false;
      }

      return result;
   }

   public float getPickX() {
      return this.pickX;
   }

   public float getPickY() {
      return this.pickY;
   }

   @Override
   public Bitmap getThumbnail() {
      return this.createPreviewBitmap(1);
   }

   public int hashCode() {
      return this.colorState.hashCode();
   }

   public boolean hasPickPoint() {
      boolean result;
      // Both coordinates must be strictly positive: (0, 5) and the default (-1, -1) both give
      // false.
      if (this.pickX > 0.0F && this.pickY > 0.0F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean isExpandable() {
      return false;
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   public OptionState getOptionState() {
      return this.colorState;
   }

   public void setColor(int color) {
      // Changes the state in place, so this item's equals and hashCode results change with it.
      this.colorState.setColor(color);
   }

   public void setPickX(float x) {
      this.pickX = x;
   }

   public void setPickY(float y) {
      this.pickY = y;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      // Only the base class writes; the pick point is left out, which matches the Parcel
      // constructor resetting it.
      super.writeToParcel(parcel, flags);
   }

   @Override
   public int getLayoutRes() {
      return ImglyLayoutIds.imgly_list_item_color_pipette;
   }

   @NonNull
   @Override
   public Class<? extends ListItemBase.ListItemViewHolder> getViewHolderClass() {
      return ColorViewHolder.class;
   }

   public ColorPipetteItem(String name) {
      super(name, new ColorPipetteItem.ColorPipetteState2(0));
      this.pickX = -1.0F;
      this.pickY = -1.0F;
      this.colorState = (ColorPipetteItem.ColorPipetteState2)super.getOptionState();
   }

   public static class ColorPipetteState2 extends OptionState {
      public static final Parcelable.Creator<ColorPipetteItem.ColorPipetteState2> CREATOR = new Parcelable.Creator<ColorPipetteItem.ColorPipetteState2>() {
         public ColorPipetteItem.ColorPipetteState2 createFromParcel(Parcel parcel) {
            return new ColorPipetteItem.ColorPipetteState2(parcel);
         }

         public ColorPipetteItem.ColorPipetteState2[] newArray(int size) {
            return new ColorPipetteItem.ColorPipetteState2[size];
         }
      };
      /**
       * Kept apart from the int passed to the base constructor; it starts at 0.
       */
      public int color;

      public ColorPipetteState2(int value) {
         super(value);
      }

      public ColorPipetteState2(Parcel parcel) {
         super(parcel);
      }

      public boolean equals(Object other) {
         boolean result = true;
         if (this == other) {
            return true;
         } else if (other == null) {
            return false;
         } else {
            Class otherClass = other.getClass();
            // Requires the exact class, so a subclass instance is never equal to this one, and the
            // base class fields must match before the colour is compared.
            if (ColorPipetteItem.ColorPipetteState2.class != otherClass) {
               return false;
            } else if (!super.equals(other)) {
               return false;
            } else {
               ColorPipetteItem.ColorPipetteState2 state = (ColorPipetteItem.ColorPipetteState2)other;
               if (this.color != state.color) {
                  result = false;
               }

               return result;
            }
         }
      }

      @Override
      public int getColor() {
         return this.color;
      }

      public void setColor(int color) {
         this.color = color;
      }
   }
}
