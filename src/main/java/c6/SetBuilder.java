/*
 * Presents a MapBuilder's keys as a mutable Set. Adding, removing, testing and iterating all
 * become key operations on that one map, and the size is the map's size. The bulk methods check
 * mutability first and then let the superclass loop over the single-element methods. build() calls
 * the map's own build() and hands back this set, or the shared Empty set when it holds nothing.
 */
package c6;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.AbstractMutableSet;
import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Set backed wholly by backing; every member below delegates to it, and getSize() supplies the size.
 */
public final class SetBuilder extends AbstractMutableSet implements Set, Serializable {
  private static final Companion Companion = new Companion(null);
  // Returned by build() when the built set holds no elements.
  private static final SetBuilder Empty = new SetBuilder(MapBuilder.Companion.getEmpty$kotlin_stdlib());
  private final MapBuilder backing;

  public SetBuilder(MapBuilder backing) {
    super();
    Intrinsics.checkNotNullParameter(backing, "backing");
    // The given object is stored as is, so changes made through this set and through backing are
    // the same changes.
    this.backing = backing;
  }

  /**
   * Starts with a new empty map used by this set alone.
   */
  public SetBuilder() {
    this(new MapBuilder());
  }

  @Override
  public boolean add(Object element) {
    // A negative result from addKey makes add return false, the Set answer for an element already
    // present.
    return backing.addKey$kotlin_stdlib(element) >= 0;
  }

  @Override
  public boolean addAll(Collection elements) {
    Intrinsics.checkNotNullParameter(elements, "elements");
    // Bulk operations call checkIsMutable before the superclass does any work; add and remove do
    // not.
    backing.checkIsMutable$kotlin_stdlib();
    return super.addAll(elements);
  }

  @Override
  public int getSize() {
    return backing.size();
  }

  @Override
  public void clear() {
    // Clears the map itself, so any other holder of the same backing loses the elements too.
    backing.clear();
  }

  @Override
  public boolean contains(Object element) {
    return backing.containsKey(element);
  }

  public final Set build() {
    // backing.build() runs even when the shared empty set Empty is returned instead of this.
    backing.build();
    // size() reaches the map through getSize(), so an empty builder yields Empty instead of
    // itself.
    if (size() > 0) return this;
    return Empty;
  }

  @Override
  public boolean isEmpty() {
    return backing.isEmpty();
  }

  @Override
  public Iterator iterator() {
    return backing.keysIterator$kotlin_stdlib();
  }

  @Override
  public boolean remove(Object element) {
    return backing.removeKey$kotlin_stdlib(element);
  }

  @Override
  public boolean removeAll(Collection elements) {
    Intrinsics.checkNotNullParameter(elements, "elements");
    backing.checkIsMutable$kotlin_stdlib();
    return super.removeAll(elements);
  }

  @Override
  public boolean retainAll(Collection elements) {
    Intrinsics.checkNotNullParameter(elements, "elements");
    backing.checkIsMutable$kotlin_stdlib();
    return super.retainAll(elements);
  }

  /**
   * Holds nothing; it serves only as the type of the Companion field.
   */
  private static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }
}
