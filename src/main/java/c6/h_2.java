package c6;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import n6.l_2;

/**
 * Set backed wholly by s; every member below delegates to it, and c() supplies the size.
 */
public final class h_2 extends b6.f_2 implements Set, Serializable {
  private static final a_2 t = new a_2(null);
  // Returned by e() when the built set holds no elements.
  private static final h_2 u = new h_2(d_2.F.e());
  private final d_2 s;

  public h_2(d_2 backing) {
    super();
    l_2.e(backing, "backing");
    // The given object is stored as is, so changes made through this set and through s are the
    // same changes.
    s = backing;
  }

  public h_2() {
    this(new d_2());
  }

  @Override
  public boolean add(Object element) {
    return s.i(element) >= 0;
  }

  @Override
  public boolean addAll(Collection elements) {
    l_2.e(elements, "elements");
    // Bulk operations call s.l() before the superclass does any work; add and remove do not.
    s.l();
    return super.addAll(elements);
  }

  @Override
  public int c() {
    return s.size();
  }

  @Override
  public void clear() {
    s.clear();
  }

  @Override
  public boolean contains(Object element) {
    return s.containsKey(element);
  }

  public final Set e() {
    // s.k() runs even when the shared empty set u is returned instead of this.
    s.k();
    if (size() > 0) return this;
    return u;
  }

  @Override
  public boolean isEmpty() {
    return s.isEmpty();
  }

  @Override
  public Iterator iterator() {
    return s.C();
  }

  @Override
  public boolean remove(Object element) {
    return s.L(element);
  }

  @Override
  public boolean removeAll(Collection elements) {
    l_2.e(elements, "elements");
    s.l();
    return super.removeAll(elements);
  }

  @Override
  public boolean retainAll(Collection elements) {
    l_2.e(elements, "elements");
    s.l();
    return super.retainAll(elements);
  }

  private static final class a_2 {
    public a_2(n6.g_2 marker) {
      this();
    }

    private a_2() {}
  }
}
