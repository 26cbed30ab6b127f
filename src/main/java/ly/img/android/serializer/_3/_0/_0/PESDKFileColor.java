package ly.img.android.serializer._3._0._0;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * RGBA color to indicate a border color for example.
 * <p>
 * Each Component (R,G,B,A) is in a Range from 0-1.
 * <p>
 * #FF0000FF = [1,0,0,1]
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PESDKFileColor extends ArrayList<Double> {
  /**
   * Largest value of one 8-bit channel; the 255 divisor in setColor and the 255f scale in getValue
   * use the same value.
   */
  public static final double COLOR_RESOLUTION_8BIT = 255.0;

  /**
   * Create a Serialize object for a color.
   */
  public PESDKFileColor() {
    // Starts as transparent black [0,0,0,0] so that indices 0-3 exist before setColor or set is
    // called.
    super(Arrays.asList(0d, 0d, 0d, 0d));
  }

  /**
   * Create a Serialize object for a color.
   *
   * @param list a list with 4 component values {@code [REQUIRED, Size: 4]}.
   */
  public PESDKFileColor(List<Double> list) {
    // The components are copied in as given; a list of any other length is kept and only logged,
    // so callers must pass exactly four values in R,G,B,A order.
    super(list);

    if (list.size() != 4) {
      Log.w("PESDKFile", "Wrong color list");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Double set(@IntRange(from = 0, to = 3) int index, @FloatRange(from = 0, to = 1) Double element) {
    // The 0-3 index and 0-1 value ranges are lint annotations only; nothing checks them at
    // runtime.
    return super.set(index, element);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Double get(@IntRange(from = 0, to = 3) int index) {
    return super.get(index);
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public void add(int location, Double object) {
    // This List is fixed size and can't be modified
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean add(Double object) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean addAll(int location, @NonNull
      Collection<? extends Double> collection) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean addAll(@NonNull
      Collection<? extends Double> collection) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * Clears the backing list.
   */
  @Deprecated
  @Override
  public void clear() {
    super.clear();
  }

  /**
   * Not supported, always returns false.
   */
  @Deprecated
  @Override
  public boolean contains(Object object) {
    return false;
  }

  /**
   * Not supported, always returns false.
   */
  @Deprecated
  @Override
  public boolean containsAll(@NonNull
      Collection<?> collection) {
    return false;
  }

  /**
   * Not supported, always returns 0.
   */
  @Deprecated
  @Override
  public int indexOf(Object object) {
    return 0;
  }

  /**
   * This List is fixed size and never empty.
   */
  @Deprecated
  @Override
  public boolean isEmpty() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @NonNull
  @Override
  public Iterator<Double> iterator() {
    return super.iterator();
  }

  /**
   * Not supported, always returns 0.
   */
  @Deprecated
  @Override
  public int lastIndexOf(Object object) {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @Override
  public ListIterator<Double> listIterator() {
    return super.listIterator();
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @NonNull
  @Override
  public ListIterator<Double> listIterator(int location) {
    return super.listIterator(location);
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public Double remove(int location) {
    // This List is fixed size and can't be modified
    return null;
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean remove(Object object) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean removeAll(@NonNull
      Collection<?> collection) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * This List is fixed size and can't be modified.
   */
  @Deprecated
  @Override
  public boolean retainAll(@NonNull
      Collection<?> collection) {
    // This List is fixed size and can't be modified
    return false;
  }

  /**
   * This List size is fix.
   */
  @Deprecated
  @Override
  public int size() {
    // This List its size is fix
    return 4;
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @NonNull
  @Override
  public List<Double> subList(int start, int end) {
    return super.subList(start, end);
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @NonNull
  @Override
  public Object[] toArray() {
    return super.toArray();
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @NonNull
  @Override
  public <T> T[] toArray(@NonNull
      T[] array) {
    return super.toArray(array);
  }

  /**
   * Compares the color components in order.
   */
  @Override
  public boolean equals(Object object) {
    return super.equals(object);
  }

  /**
   * Method to set a {@code color} int value to a {@link PESDKFileColor}.
   *
   * @param color color value to set.
   * @return this {@link PESDKFileColor} to class chain.
   */
  public PESDKFileColor setColor(int color) {
    // Each channel byte 0-255 is scaled to 0-1, e.g. red 128 gives 128 / 255 ≈ 0.502. The cast to
    // double comes before the division so the fraction is kept; integer division would give only 0
    // or 1.
    super.set(0, (double) Color.red(color) / 255);
    super.set(1, (double) Color.green(color) / 255);
    super.set(2, (double) Color.blue(color) / 255);


    // Alpha goes to index 3, last, to match the RGBA order of the list, although the Android color
    // int keeps alpha in its top byte.
    super.set(3, (double) Color.alpha(color) / 255);
    return this;
  }

  /**
   * Always returns 0, so the hash is not unique.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * @return color value of this {@link PESDKFileColor}.
   */
  public int getValue() {
    // This is the inverse of setColor. Each component is scaled back to 0-255 and rounded, e.g.
    // 0.502 * 255 = 128.01 rounds to 128, and a component above 1 is capped at 255.
    float max = 255f;

    // Color.argb takes alpha first, so index 3 is passed before indices 0, 1 and 2.
    return Color.argb(
        (int) Math.min(max, Math.round(super.get(3) * max)),
        (int) Math.min(max, Math.round(super.get(0) * max)),
        (int) Math.min(max, Math.round(super.get(1) * max)),
        (int) Math.min(max, Math.round(super.get(2) * max))
    );
  }
}
