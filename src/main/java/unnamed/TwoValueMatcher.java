/*
 * Token matcher that accepts exactly the pair firstValue, secondValue, either as two ints or as an
 * array of length 2, and never a single value.
 */
package unnamed;

public final class TwoValueMatcher extends TokenMatcher {
   public final int firstValue;
   public final int secondValue;

   public TwoValueMatcher(String name, int id, int firstValue, int secondValue) {
      super(name, id);
      this.firstValue = firstValue;
      this.secondValue = secondValue;
   }

   @Override
   public boolean matchesPair(int first, int second) {
      return first == this.firstValue && second == this.secondValue;
   }

   @Override
   public boolean matchesArray(int[] values, int length) {
      // The length check comes first, so arrays shorter than two are rejected before indexing.
      return length == 2 && values[0] == this.firstValue && values[1] == this.secondValue;
   }

   @Override
   public boolean matchesSingle(int value) {
      return false;
   }
}
