package com.lorleto.forte.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ArtSize
import com.lorleto.forte.data.artworkAt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

/** Paleta neutra da identidade editorial. */
private fun themePalette(): ForteArtworkPalette = ForteArtworkPalette(
    background = ForteColors.bg,
    wash = ForteColors.bg,
    elevated = ForteColors.surfaceHi,
    accent = Color.White,
    onBackground = ForteColors.text,
    onBackgroundVariant = ForteColors.textDim,
    divider = Color.White.copy(alpha = 0.12f),
)

/**
 * Side of the square bitmap requested from Coil for extraction; the Palette does not need full
 * resolution.
 */
private const val PALETTE_PX = 128

/** Fração da altura do bitmap, a partir da borda inferior, usada para o wash. */
private const val EDGE_BAND = 0.18f

/** Abaixo desta saturação a cor é tratada como acromática e a saturação
 *  não é forçada para nenhum matiz. */
private const val CHROMATIC_THRESHOLD = 0.12f

/** Sementes já extraídas por capa, em LRU por ordem de acesso, com no máximo
 *  128 entradas, para não repetir a extração ao voltar a uma capa. */
private val artworkSeedCache = object : LinkedHashMap<String, Seed>(
    0,
    0.75f,
    true,
) {
    // The `true` in the constructor selects access order, so reads refresh an entry and eviction
    // after each insertion drops the least recently used cover beyond 128.
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Seed>): Boolean =
        size > 128
}

/**
 * Acompanha a capa atual e anima a paleta entre as cores de uma música e
 * outra com [tween]. A capa é carregada pelo Coil (o mesmo [artworkAt]) e a
 * extração da [Palette] roda em [Dispatchers.Default], fora da thread principal.
 */
@Composable
fun rememberArtworkPalette(imageUrl: String?): ForteArtworkPalette {
    val context = LocalContext.current
    // Semente síncrona do cache, quando a capa já foi processada.
    var seed by remember(imageUrl) { mutableStateOf(imageUrl?.let { artworkSeedCache[it] }) }
    // Indica se a semente já veio do cache nesta composição.
    val fromCache = remember(imageUrl) { seed != null }

    // Keyed on the URL: changing covers cancels the previous load, so a late result from the old
    // cover never lands on the new seed state.
    LaunchedEffect(imageUrl) {
        if (imageUrl.isNullOrBlank()) return@LaunchedEffect
        if (seed != null) return@LaunchedEffect // já derivado
        // Bitmap pequeno de PALETTE_PX: a Palette não precisa de resolução cheia.
        val bitmap = runCatching {
            // Any load failure, or a drawable that is not a BitmapDrawable, ends the effect and
            // keeps the neutral palette.
            val request = ImageRequest.Builder(context)
                .data(artworkAt(imageUrl, ArtSize.CARD))
                .size(PALETTE_PX, PALETTE_PX)
                .allowHardware(false) // Palette lê os pixels do bitmap na CPU
                .build()
            (Coil.imageLoader(context).execute(request) as? SuccessResult)?.drawable as? BitmapDrawable
        }.getOrNull()?.bitmap ?: return@LaunchedEffect
        // A null seed (no dominant swatch) is not cached, so the next composition of this cover
        // tries again.
        val derived = withContext(Dispatchers.Default) { seedOf(bitmap) } ?: return@LaunchedEffect
        // Cached before the state update so any later composition for this URL starts from the
        // synchronous path.
        artworkSeedCache[imageUrl] = derived
        seed = derived
    }

    // Until the seed arrives the neutral palette is the target, so the first tween fades from
    // neutral to the cover colors.
    val target = seed?.toPalette() ?: themePalette()
    // Paleta vinda do cache entra direto, sem animar ao reabrir; "Reduce animation" also jumps.
    val reduceAnimation = ForteApp.instance.settings.settings.collectAsState().value.reduceAnimation
    val spec: AnimationSpec<Color> =
        if (fromCache || reduceAnimation) snap() else tween(TINT_FADE_MS)
    // Every animateColorAsState runs unconditionally, keeping the composition call order stable.
    return ForteArtworkPalette(
        background = animateColorAsState(target.background, spec, label = "tintBg").value,
        wash = animateColorAsState(target.wash, spec, label = "tintWash").value,
        elevated = animateColorAsState(target.elevated, spec, label = "tintElevated").value,
        accent = animateColorAsState(target.accent, spec, label = "tintAccent").value,
        onBackground = animateColorAsState(target.onBackground, spec, label = "tintOn").value,
        onBackgroundVariant = animateColorAsState(
            target.onBackgroundVariant,
            spec,
            label = "tintOnVariant",
        ).value,
        divider = animateColorAsState(target.divider, spec, label = "tintDivider").value,
    )
}

/** Reduz o [Bitmap] a um [Seed] via [Palette]: cor dominante, cor vibrante
 *  (sem ela, a amostra de maior saturação ponderada pela população, ou a
 *  dominante) e a média da faixa inferior. Roda fora da thread principal. */
private fun seedOf(bitmap: Bitmap): Seed? {
    val palette = Palette.from(bitmap).generate()
    val dominant = palette.dominantSwatch ?: return null
    val vibrant = palette.vibrantSwatch
        ?: palette.swatches.maxByOrNull { swatch ->
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(swatch.rgb, hsl)
            // Population under a square root favors broad areas without letting them swamp
            // saturation: 0.5 at 400 pixels scores 10, 0.9 at 25 pixels scores 4.5.
            hsl[1] * sqrt(swatch.population.toFloat())
        }
        ?: dominant
    return Seed(
        dominant = Color(dominant.rgb),
        vibrant = Color(vibrant.rgb),
        edge = bottomEdgeColor(bitmap),
    )
}

/** Média da faixa inferior da capa, a âncora do wash. */
private fun bottomEdgeColor(bitmap: Bitmap): Color {
    // At least one row: a 128-pixel height gives 23 rows, a 5-pixel height gives 0, raised to 1.
    val band = (bitmap.height * EDGE_BAND).toInt().coerceIn(1, bitmap.height)
    val rgb = IntArray(bitmap.width * band)
    bitmap.getPixels(rgb, 0, bitmap.width, 0, bitmap.height - band, bitmap.width, band)
    // Long sums so that large bands cannot overflow.
    var red = 0L
    var green = 0L
    var blue = 0L
    for (pixel in rgb) {
        // Alpha is ignored; only RGB channels enter the average.
        red += (pixel shr 16) and 0xFF
        green += (pixel shr 8) and 0xFF
        blue += pixel and 0xFF
    }
    // Avoids division by zero when the bitmap has zero width.
    val n = rgb.size.coerceAtLeast(1)
    return Color((red / n).toInt(), (green / n).toInt(), (blue / n).toInt())
}

/** Converte um [Seed] na paleta da UI, com tudo derivado da arte. */
private fun Seed.toPalette(): ForteArtworkPalette = ForteArtworkPalette(
    // dominante com saturação limitada e escurecida para um fundo quase
    // preto que guarda só o matiz da capa.
    background = dominant
        .withHsl(saturation = { it.adaptedSaturation(min = 0.20f, max = 0.62f) }) { 0.13f },
    // faixa inferior da capa, escurecida dentro de uma faixa estreita de leveza.
    wash = edge
        .withHsl(saturation = { it.adaptedSaturation(min = 0.18f, max = 0.58f) }) {
            // Keeps the band's own lightness within 0.14 to 0.24; a white band becomes 0.24.
            it.coerceIn(0.14f, 0.24f)
        },
    // mesma base do fundo, um pouco mais clara, para superfícies elevadas.
    elevated = dominant
        .withHsl(saturation = { it.adaptedSaturation(min = 0.20f, max = 0.62f) }) { 0.22f },
    // vibrante saturada e clara o bastante para se destacar.
    accent = vibrant
        .withHsl(saturation = { it.adaptedSaturation(min = 0.55f, max = 1.0f) }) {
            // Lightness 0.40 rises to 0.62, 0.90 falls to 0.78.
            it.coerceIn(0.62f, 0.78f)
        },
    onBackground = Color.White,
    // texto secundário: dominante clara e pouco saturada.
    onBackgroundVariant = dominant
        .withHsl(saturation = { it.adaptedSaturation(min = 0.22f, max = 0.50f) }) { 0.80f },
    divider = Color.White.copy(alpha = 0.12f),
)

/** Saturação para a paleta: cores acromáticas (abaixo de [CHROMATIC_THRESHOLD])
 *  ficam como estão; as demais são limitadas entre [min] e [max]. */
private fun Float.adaptedSaturation(min: Float, max: Float): Float {
    val sat = coerceIn(0f, 1f)
    // 0.05 stays 0.05, so gray covers are not tinted; 0.30 with min 0.55 becomes 0.55.
    return if (sat < CHROMATIC_THRESHOLD) sat else sat.coerceIn(min, max)
}

/** Copia a cor via HSL, ajustando saturação e leveza e mantendo o matiz. */
private fun Color.withHsl(
    saturation: (Float) -> Float = { it },
    lightness: (Float) -> Float = { it },
): Color {
    val hsl = FloatArray(3)
    ColorUtils.colorToHSL(toArgb(), hsl)
    // Clamped after the lambdas because callers may return values outside 0 to 1.
    hsl[1] = saturation(hsl[1]).coerceIn(0f, 1f)
    hsl[2] = lightness(hsl[2]).coerceIn(0f, 1f)
    return Color(ColorUtils.HSLToColor(hsl))
}

private const val TINT_FADE_MS = 260
