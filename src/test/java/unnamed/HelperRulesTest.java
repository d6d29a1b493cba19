/*
 * Pins the behaviour of small helpers from the same package: the call order of the failable
 * operator helpers and their composite and wrapper classes, exact pair matching, digit-span
 * parsing, an interning cache that drops its least recently used key, and Parcel round trips of
 * the four model classes. Robolectric supplies a working android.os.Parcel for the round trips.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.callevex.tubemusic.model.ChannelObject;
import com.callevex.tubemusic.model.MyPlayListObject;
import com.callevex.tubemusic.model.PlaylistObject;
import com.callevex.tubemusic.model.VideoObject;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    @Test
    public void operatorsComposeInOrderAndPassCheckedExceptions() throws Throwable {
        // With x = 3, andThen runs its first operator first (3 + 1 = 4, then 4 * 2 = 8) and
        // compose runs its second first (3 * 2 = 6, then 6 + 1 = 7). The composite applies its
        // constructor arguments in the order given, so its andThen gives 8 + 1 = 9 and its compose
        // gives (3 + 1 + 1) * 2 = 10.
        FailableIntUnaryOperator<IOException> plus1 = x -> x + 1, times2 = x -> x * 2;
        assertEquals(8, FailableIntUnaryOperators.andThen(plus1, times2).applyAsInt(3));
        assertEquals(7, FailableIntUnaryOperators.compose(plus1, times2).applyAsInt(3));
        assertEquals(9, new FailableIntUnaryComposite(plus1, times2).andThen(plus1).applyAsInt(3));
        assertEquals(10, new FailableIntUnaryComposite(plus1, times2).compose(plus1).applyAsInt(3));
        // A wrapper built without an operator gives 0 for 5.
        assertEquals(0, new FailableIntUnaryOperatorWrapper().applyAsInt(5));

        // With 6, andThen gives 6 / 2 - 1 = 2.0 and compose gives (6 - 1) / 2 = 2.5. An empty
        // composite passes 6 through, and the wrapper ends a chain with 0.0. A delta of 0 demands
        // exact equality, which these halves of integers meet in binary.
        FailableDoubleUnaryOperator<IOException> half = x -> x / 2, minus1 = x -> x - 1;
        assertEquals(2.0, FailableDoubleUnaryOperators.andThen(half, minus1).applyAsDouble(6), 0);
        assertEquals(2.5, FailableDoubleUnaryOperators.compose(half, minus1).applyAsDouble(6), 0);
        assertEquals(6.0, new FailableDoubleUnaryComposite().applyAsDouble(6), 0);
        assertEquals(3.0, new FailableDoubleUnaryComposite().andThen(half).applyAsDouble(6), 0);
        assertEquals(0.0, new FailableDoubleUnaryOperatorWrapper().compose(half).applyAsDouble(6), 0);

        FailableBiFunction<String, String, String, IOException> join = (a, b) -> a + b;
        FailableFunction<Object, String, IOException> shout = s -> s + "!";
        assertEquals("ab!", FailableBiFunctions.andThen(join, shout).apply("a", "b"));
        // The bare wrapper returns null, and shout concatenates it into "null!", so andThen passes
        // the first result on even when it is null.
        assertEquals("null!", new FailableBiFunctionWrapper().andThen(shout).apply("a", "b"));
        assertNull(new FailableBiFunctionWrapper().apply("a", "b"));

        // Both failing lambdas throw this one instance, so assertSame proves the helpers rethrow
        // the checked IOException itself rather than a wrapper around it.
        final IOException io = new IOException("io");
        FailableIntUnaryOperator<IOException> failInt = x -> {
            throw io;
        };
        FailableBiFunction<String, String, String, IOException> failBi = (a, b) -> {
            throw io;
        };
        assertSame(io, assertThrows(IOException.class, () -> new FailableIntUnaryComposite(plus1, failInt).applyAsInt(1)));
        assertSame(io, assertThrows(IOException.class, () -> FailableBiFunctions.andThen(failBi, shout).apply("a", "b")));
    }

    @Test
    public void twoValueMatcherMatchesExactlyItsPair() {
        // Only 4 followed by 7 matches: the reversed pair, an array whose second entry is 8 and a
        // single 4 all fail.
        TwoValueMatcher matcher = new TwoValueMatcher("pair", 1, 4, 7);
        assertTrue(matcher.matchesPair(4, 7));
        assertFalse(matcher.matchesPair(7, 4));
        // The second argument is the number of leading entries to check: with 2 the span {4, 7}
        // matches, while with 3 the span {4, 7, 9} is longer than the pair and fails.
        assertTrue(matcher.matchesArray(new int[]{4, 7, 9}, 2));
        assertFalse(matcher.matchesArray(new int[]{4, 7, 9}, 3));
        assertFalse(matcher.matchesArray(new int[]{4, 8}, 2));
        assertFalse(matcher.matchesSingle(4));
    }

    @Test
    public void numberParserReadsDigits() {
        // The arguments are the array, the start offset and the digit count, so offset 1 skips the
        // x and reads 1, 2, 3.
        assertEquals(123, NumberParser.parseInt("x123".toCharArray(), 1, 3));
        // A ten-digit span yields 123456789, the value of its first nine digits only. parseLong
        // reads all twelve digits of its span.
        assertEquals(123456789, NumberParser.parseInt("1234567890".toCharArray(), 0, 10));
        assertEquals(123456789012L, NumberParser.parseLong("123456789012".toCharArray(), 0, 12));
    }

    @Test
    public void stringInternCacheKeepsOneInstanceAndEvictsLeastRecentlyUsed() {
        StringInternCache cache = new StringInternCache();
        // new String makes a distinct instance each time, so assertSame passes only if the second
        // call returns the instance kept by the first.
        String first = cache.intern(new String("k0"));
        assertSame(first, cache.intern(new String("k0")));
        // k1 to k99 bring the cache to 100 keys with k1 the oldest. Interning k0 again makes it
        // the most recent, so adding k100 drops k1 and the size stays 100.
        for (int i = 1; i < 100; i++) {
            cache.intern("k" + i);
        }
        cache.intern("k0");
        cache.intern("k100");
        assertEquals(100, cache.size());
        assertTrue(cache.containsKey("k0"));
        assertFalse(cache.containsKey("k1"));
    }

    /**
     * Rewinding to position 0 makes createFromParcel read from the start rather than past the
     * written data. The parcel is not recycled.
     */
    private static <T extends Parcelable> T roundTrip(T in, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void modelsSurviveParcelRoundTrips() {
        // Every field gets a distinct value, so a field written or read out of order shows up in
        // the joined string, and one assertion reports all fields at once.
        VideoObject video = new VideoObject();
        video.videoId = "v1";
        video.title = "Song";
        video.channelName = "http://img";
        video.thumbnail = "Band";
        // 5000000000 and, below, 1L << 40 exceed the int range, so they survive only if written
        // and read as longs.
        video.duration = 5000000000L;
        video.viewCount = 215;
        video.commentCount = 3;
        video.tags = "pop";
        video.streamState = "live";
        video.quality = "hd";
        VideoObject v = roundTrip(video, VideoObject.CREATOR);
        assertEquals("v1 Song http://img Band 5000000000 215 3 pop live hd", v.videoId + " " + v.title + " "
                + v.channelName + " " + v.thumbnail + " " + v.duration + " " + v.viewCount + " "
                + v.commentCount + " " + v.tags + " " + v.streamState + " " + v.quality);

        PlaylistObject playlist = new PlaylistObject();
        playlist.playlistId = "PL1";
        playlist.title = "Mix";
        playlist.videoCount = 12;
        playlist.updatedAt = 1L << 40;
        playlist.isPrivate = true;
        PlaylistObject p = roundTrip(playlist, PlaylistObject.CREATOR);
        assertEquals("PL1 Mix 12 " + (1L << 40) + " true", p.playlistId + " " + p.title + " " + p.videoCount + " " + p.updatedAt + " " + p.isPrivate);

        ChannelObject channel = new ChannelObject();
        channel.channelId = "C1";
        channel.title = "Title";
        channel.description = "About";
        channel.subscriberCount = 99;
        channel.country = "NZ";
        ChannelObject c = roundTrip(channel, ChannelObject.CREATOR);
        assertEquals("C1 Title About 99 NZ", c.channelId + " " + c.title + " " + c.description + " " + c.subscriberCount + " " + c.country);

        // The constructor arguments come back as playlistId 7, name Faves, image img and count 4.
        // idAuto, description and sortOrder are set afterwards and must travel too.
        MyPlayListObject mine = new MyPlayListObject(7, "Faves", "img", 4);
        mine.idAuto = 2;
        mine.description = "d";
        mine.sortOrder = 5;
        MyPlayListObject m = roundTrip(mine, MyPlayListObject.CREATOR);
        assertEquals("2 7 d Faves img 4 5", m.idAuto + " " + m.playlistId + " " + m.description + " " + m.name + " " + m.image + " " + m.count + " " + m.sortOrder);
    }
}
