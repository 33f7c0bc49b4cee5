/*
 * Adapts static calls on h to the r interface: a() returns h.b(), b() builds a new list holding
 * the b field of each element of h.c(), and c() calls h.a() and always returns null.
 */
package android.support.v4.view.a;

import java.util.ArrayList;
import java.util.List;

final class m implements r
{
   final l b;
   final h a;
   m(l outer, h inner) {
       this.b = outer;
       this.a = inner;
   }
   @Override public final boolean a() {
       return h.b();
   }
   @Override public final List b() {
       final List found = h.c();
       List result = new ArrayList<>();
       final int count = found.size();
       for (int i = 0; i < count; ++i) {
           result.add(((a) found.get(i)).b);
       }
       return result;
   }
   @Override public final Object c() {
       h.a();
       return null;
   }
}
