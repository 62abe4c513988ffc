/*
 * Plain JUnit checks of the domain rules, run without Robolectric: the ffmpeg argument lists for
 * frames, sound and animation, the quality step-down, crop and placement math, trim clamping,
 * draft readiness, parsing of search results, links and error text, pack padding and limits,
 * update JSON and waveform peaks. Each test feeds fixed inputs and compares exact outputs, so the
 * expected values below double as worked examples of each rule.
 */
package app.almefen

import app.almefen.domain.AppUpdate
import app.almefen.domain.ClipRange
import app.almefen.domain.CropFractions
import app.almefen.domain.Draft
import app.almefen.domain.DraftStep
import app.almefen.domain.ENCODING_STEPS
import app.almefen.domain.Framing
import app.almefen.domain.Media
import app.almefen.domain.MediaKind
import app.almefen.domain.Placement
import app.almefen.domain.Sound
import app.almefen.domain.SoundResult
import app.almefen.domain.Sticker
import app.almefen.domain.StickerLibrary
import app.almefen.domain.StickerPack
import app.almefen.domain.Trim
import app.almefen.domain.failureReason
import app.almefen.domain.findWebLinks
import app.almefen.domain.framesArguments
import app.almefen.domain.nextStep
import app.almefen.domain.parseSoundResults
import app.almefen.domain.peaksOf
import app.almefen.domain.soundArguments
import app.almefen.domain.videoAnimationArguments
import java.io.File
import java.util.Locale
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    /**
     * True when the block throws anything, so it does not tell which exception; the update test
     * checks the exact type separately.
     */
    private fun fails(block: () -> Unit) = runCatching(block).isFailure

    @Test
    fun encodingArgumentsCutCropAndStepDown() {
        val default = Locale.getDefault()
        // Germany writes decimals with a comma, so "1.500" proves the numbers are formatted
        // independently of the locale; the finally block restores the default for the other tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            // Trim takes start and length in milliseconds, so 1500 and 2000 give "-ss 1.500 -t
            // 2.000" ahead of "-i". The crop fractions x 0.25, y 0, w 0.5, h 1 come out in
            // ffmpeg's crop order of width, height, x, y.
            val frames = framesArguments("in.mp4", Trim(1500, 2000), CropFractions(0.25f, 0f, 0.5f, 1f), "out.mp4")
            assertEquals(listOf("-ss", "1.500", "-t", "2.000", "-i", "in.mp4"), frames.subList(frames.indexOf("-ss"), frames.indexOf("-ss") + 6))
            assertEquals("fps=15,crop=iw*0.50000:ih*1.00000:iw*0.25000:ih*0.00000,scale=512:512,setsar=1", frames[frames.indexOf("-vf") + 1])
            // With no crop the frame is scaled to fit within 512 keeping its aspect, with even
            // sides, instead of being cut square.
            val whole = framesArguments("in.mp4", Trim(0, 1000), null, "out.mp4")
            assertEquals("fps=15,scale=512:512:force_original_aspect_ratio=decrease:force_divisible_by=2,setsar=1", whole[whole.indexOf("-vf") + 1])
            assertEquals("out.mp4", whole.last())

            // A start of 250 ms and a length of 3000 ms end the list with "-t 3.000" and the
            // output; -vn drops the picture and libopus encodes the sound.
            val sound = soundArguments("in.mp4", Trim(250, 3000), "out.opus")
            assertEquals(listOf("-t", "3.000", "out.opus"), sound.takeLast(3))
            assertTrue("-vn" in sound && "libopus" in sound)
        } finally {
            Locale.setDefault(default)
        }
        // ENCODING_STEPS[2] gives 12 fps and quality 40; padding adds an alpha pixel format and
        // centers the frame in a transparent 512 square, and without padding only the fps filter
        // stays.
        val padded = videoAnimationArguments("f.mp4", true, ENCODING_STEPS[2], "a.webp")
        assertEquals("fps=12,format=yuva420p,pad=512:512:(ow-iw)/2:(oh-ih)/2:color=black@0", padded[padded.indexOf("-vf") + 1])
        assertEquals("40", padded[padded.indexOf("-q:v") + 1])
        assertEquals("fps=12", videoAnimationArguments("f.mp4", false, ENCODING_STEPS[2], "a.webp").let { it[it.indexOf("-vf") + 1] })

        // From the first step, a 600 KB result moves down one step, 1 MB skips to step 3 and 50 MB
        // jumps to the last; the last step has nothing after it, so it returns null.
        assertEquals(ENCODING_STEPS[3], nextStep(ENCODING_STEPS[0], 1_024_000))
        assertEquals(ENCODING_STEPS[1], nextStep(ENCODING_STEPS[0], 600_000))
        assertEquals(ENCODING_STEPS.last(), nextStep(ENCODING_STEPS[0], 50_000_000))
        assertNull(nextStep(ENCODING_STEPS.last(), 600_000))
    }

    @Test
    fun framingCropsClampsDragsAndZooms() {
        // On 640x480 the default square crop is 480 wide, a width fraction of 0.75, centered at x
        // = (1 - 0.75) / 2 = 0.125.
        assertEquals(CropFractions(0.125f, 0f, 0.75f, 1f), Framing().crop(640, 480))
        // Zoom 2 halves the side to 240: w = 0.375 and h = 0.5. A center of 0.9 would pass the
        // right edge, so x clamps to 1 - 0.375 = 0.625, and y stays centered at 0.25.
        assertEquals(CropFractions(0.625f, 0.25f, 0.375f, 0.5f), Framing(zoom = 2f, centerX = 0.9f).crop(640, 480))
        // A 0.75-wide crop keeps centerX within 0.375 to 0.625, so a 256 px drag right and a 1000
        // px drag left both stop at these bounds.
        assertEquals(0.375f, Framing().dragged(256f, 0f, 640, 480, 512f).centerX, 1e-6f)
        assertEquals(0.625f, Framing().dragged(-1000f, 0f, 640, 480, 512f).centerX, 1e-6f)
        assertEquals(Framing(whole = true), Framing(whole = true).dragged(100f, 100f, 640, 480, 512f))
        // Zoom multiplies and is kept between 1 and 5: 4 × 2 = 8 caps at 5, 2 × 0.1 = 0.2 rises to
        // 1, and the whole frame stays at 1.
        assertEquals(5f, Framing(zoom = 4f).zoomed(2f).zoom)
        assertEquals(1f, Framing(zoom = 2f).zoomed(0.1f).zoom)
        assertEquals(1f, Framing(whole = true).zoomed(3f).zoom)
        // The whole 640x480 frame fits a 512 view at 512 / 640 = 0.8, leaving (512 - 480 × 0.8) /
        // 2 = 64 above and below.
        assertEquals(Placement(0.8f, 0f, 64f), Framing(whole = true).placement(640, 480, 512f))
        // The square crop fills by height at 512 / 480 and hides (640 - 480) / 2 = 80 source
        // pixels on the left. The y is written as -0f because data-class equality compares Float
        // values with equals, which tells -0f from 0f.
        assertEquals(Placement(512f / 480f, -80f * 512f / 480f, -0f), Framing().placement(640, 480, 512f))
    }

    @Test
    fun trimKeepsTheStickerLengthInsideTheClip() {
        // Trim holds start and length. The end stays at 12000, so moving the start to 1000 would
        // make 11000 ms; the length caps at 9500 and the start becomes 2500.
        assertEquals(Trim(2500, 9500), Trim(4000, 8000).withStart(1000))
        // The length never drops below 500 here, so a start of 11900 is pulled back to 12000 - 500
        // = 11500.
        assertEquals(Trim(11500, 500), Trim(4000, 8000).withStart(11900))
        assertEquals(Trim(0, 9500), Trim(0, 4000).withEnd(20000, 30000))
        assertEquals(Trim(0, 500), Trim(0, 4000).withEnd(100, 30000))
        // With the clip ending at 5000, the end cannot pass 5000, so a 200 ms length starting at
        // 4800 stays as it is.
        assertEquals(Trim(4800, 200), Trim(4800, 200).withEnd(6000, 5000))
        // Moving keeps the length and the clip: 8000 + 4000 passes 10000, so the start becomes
        // 6000; a start of -5 becomes 0; a clip shorter than the length keeps the start at 0.
        assertEquals(Trim(6000, 4000), Trim(0, 4000).movedTo(8000, 10000))
        assertEquals(Trim(0, 4000), Trim(2000, 4000).movedTo(-5, 10000))
        assertEquals(Trim(0, 4000), Trim(0, 4000).movedTo(100, 3000))
        // Clips up to 9500 ms are suggested whole, longer ones as their first 4000 ms, and a
        // zero-length clip throws.
        assertEquals(Trim(0, 9500), Trim.suggestedFor(9500))
        assertEquals(Trim(0, 4000), Trim.suggestedFor(9501))
        assertTrue(fails { Trim.suggestedFor(0) })
        // ClipRange takes a start and a length in seconds: a negative start, a length of 0.9 or
        // 9.6 throw, while 9.5 is kept.
        assertTrue(fails { ClipRange(-0.1, 2.0) } && fails { ClipRange(0.0, 0.9) } && fails { ClipRange(0.0, 9.6) })
        assertEquals(9.5, ClipRange(3.0, 9.5).durationSeconds, 0.0)
    }

    @Test
    fun draftsNeedSoundBeforeCreatingAndUseTheTracksPart() {
        val photo = Media("p", MediaKind.PHOTO, 640, 480, 0, hasSound = false, thumbnail = null)
        val video = Media("v", MediaKind.VIDEO, 640, 480, 12_000, hasSound = false, thumbnail = null)
        val track = Sound(file = File("t.opus"), title = "t", durationMs = 12_000, peaks = emptyList())
        assertFalse(Draft("a", "Photo").canCreate)
        assertTrue(Draft("a", "Photo").loaded(photo).needsSound)
        assertFalse(Draft("a", "Photo").loaded(photo).canCreate)
        // The 12 s sound is longer than 9500 ms, so the photo's trim follows Trim.suggestedFor and
        // becomes the first 4000 ms.
        assertEquals(Trim(0, 4000), Draft("a", "Photo").loaded(photo).withSound(track).trim)
        val ready = Draft("a", "Photo").loaded(photo).withSound(track)
        // A failed draft can be created again, but not one that is already creating.
        assertTrue(ready.canCreate && ready.copy(step = DraftStep.Failed("x")).canCreate)
        assertFalse(ready.copy(step = DraftStep.Creating).canCreate)
        val clip = Draft("b", "Video").loaded(video).withSound(track).copy(trim = Trim(0, 9500), soundStartMs = 4000)
        // The sound part starts at soundStartMs 4000 and is limited by the 8000 ms of sound left,
        // not by the 9500 ms trim.
        assertEquals(Trim(4000, 8000), clip.soundTrim)
        assertEquals(Trim(0, 4000), Draft("b", "Video").loaded(video).trim)
    }

    @Test
    fun soundResultsAndLinksAreReadFromText() {
        // Lines are tab-separated id, seconds and title; NA, 601, 0.4 and a missing title are all
        // dropped, 12.7 becomes 12, the title is trimmed, and tabs after the second field stay in
        // the title.
        val results = parseSoundResults("abc\t12.7\tSong A \nnone\tNA\tLive\nlong\t601\tLong\nshort\t0.4\tBlip\nbare\t30\nq\t5\tA\tB\n")
        assertEquals(listOf(SoundResult("abc", "Song A", 12), SoundResult("q", "A\tB", 5)), results)
        assertEquals("https://www.youtube.com/watch?v=abc", results.first().link)

        // Links come out in order of appearance, without duplicates, quotes or angle brackets, and
        // the scheme is matched in any case.
        assertEquals(
            listOf("https://a.com/x", "http://b.org/y?z=1", "HTTPS://C.com/v"),
            findWebLinks("see https://a.com/x and\nhttp://b.org/y?z=1 \"https://a.com/x\" <HTTPS://C.com/v>"),
        )
        // Punctuation after a link, such as a comma, a closing parenthesis or "!", stays out of
        // it; ftp links are not found.
        assertEquals(listOf("http://h/a.mp4", "https://h/b?c=1"), findWebLinks("clip: http://h/a.mp4, (https://h/b?c=1)!"))
        assertTrue(findWebLinks("no link, only ftp://x.org").isEmpty())
    }

    @Test
    fun failureReasonsKeepTheLastErrorLine() {
        // The last ERROR line wins, without its prefix and without the text from the semicolon on.
        assertEquals("[generic] Unable to download", failureReason("WARNING: slow\nERROR: first\nERROR: [generic] Unable to download; please report this issue on the tracker\n"))
        // With no ERROR line, the last non-blank line is used, trimmed.
        assertEquals("Connection refused", failureReason("\n  Connection refused  \n\n"))
        // "ERROR: " plus 300 characters comes back as 160 characters.
        assertEquals(160, failureReason("ERROR: " + "x".repeat(300)).length)
        assertEquals("", failureReason(""))
    }

    @Test
    fun packsArePaddedLimitedAndVersioned() {
        val one = Sticker("a.webp", "a.opus")
        // Packs with fewer than three stickers are padded with fillers: one sticker takes two,
        // none gives all three, three take none.
        assertEquals(listOf(one) + StickerPack.FILLERS.take(2), StickerPack("p", "P", stickers = listOf(one)).published)
        assertEquals(StickerPack.FILLERS, StickerPack("p", "P").published)
        val three = List(3) { Sticker("$it.webp", null) }
        assertEquals(three, StickerPack("p", "P", stickers = three).published)

        // The name is trimmed and cut to 40 characters, and the pack ends at version 2 once a
        // sticker is added.
        val library = StickerLibrary().withPack("p", "  ${"n".repeat(50)} ").withSticker("p", one)
        assertEquals("n".repeat(40) + " 2", library.pack("p")!!.let { "${it.name} ${it.version}" })
        assertTrue(fails { library.withPack("p", "again") })
        assertTrue(fails { library.renamed("p", "   ") })
        assertTrue(fails { library.withSticker("gone", one) })
        // A pack of 30 stickers takes no more.
        assertTrue(fails { StickerLibrary(listOf(StickerPack("f", "F", stickers = List(30) { Sticker("$it.webp", null) }))).withSticker("f", one) })
        // A new pack comes first in the list.
        assertEquals(listOf("q", "p"), library.withPack("q", "Q").packs.map { it.id })
    }

    @Test
    fun updatesAreReadAndComparedByVersionCode() {
        val update = AppUpdate.from("""{"versionCode":5,"versionName":"0.4.0","sha256":"ab"}""")
        assertEquals(AppUpdate(5, "0.4.0", "ab"), update)
        // The update counts as newer only when its code is strictly greater.
        assertTrue(update.isNewerThan(4))
        assertFalse(update.isNewerThan(5))
        // A missing sha256 raises JSONException, while text that is not JSON fails in some other
        // way, checked only by fails.
        assertTrue(runCatching { AppUpdate.from("""{"versionCode":5,"versionName":"0.4.0"}""") }.exceptionOrNull() is JSONException)
        assertTrue(fails { AppUpdate.from("not json") })
    }

    @Test
    fun waveformPeaksAreScaledToTheLoudest() {
        // Samples are unsigned bytes around 128. Pairs give peaks |s - 128| of 0, max(127, 128) =
        // 128 and 64, and dividing by the loudest 128 gives 0, 1 and 0.5.
        val samples = byteArrayOf(128.toByte(), 128.toByte(), 255.toByte(), 0, 192.toByte(), 128.toByte())
        assertEquals(listOf(0f, 1f, 0.5f), peaksOf(samples, 3))
        // Silence gives zeros, not NaN, even though the loudest peak is 0.
        assertEquals(listOf(0f, 0f), peaksOf(ByteArray(4) { 128.toByte() }, 2))
        assertTrue(peaksOf(ByteArray(0), 5).isEmpty())
    }
}
