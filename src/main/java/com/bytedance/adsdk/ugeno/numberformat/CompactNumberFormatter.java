/*
 * Formats a BigDecimal as a localized currency amount with ICU number formatting on API 30 and
 * above, returning either one string or a list of typed parts. Both public entry points build a
 * FormattedNumber through one shared builder. Any Throwable, or an API level below 30, yields an
 * empty string or an empty list. The parts path walks the attribute runs of the formatted text and
 * labels each run by its number field, then merges touching runs and drops leftover literal runs.
 */
package com.bytedance.adsdk.ugeno.numberformat;

import android.icu.number.FormattedNumber;
import android.icu.number.FractionPrecision;
import android.icu.number.LocalizedNumberFormatter;
import android.icu.number.Notation;
import android.icu.number.NumberFormatter;
import android.icu.number.Precision;
import android.icu.text.NumberFormat;
import android.icu.util.Currency;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompactNumberFormatter {

    /**
     * Returns "" both when the builder gives null below API 30 and when any step throws, so
     * callers cannot tell a failure from an empty result.
     */
    public static String formatCompact(BigDecimal value, String isoCurrency, Locale locale, int unitWidth, int notationStyle, int maxFracDigits) {
        try {
            FormattedNumber formattedNumber = buildFormattedNumber(value, isoCurrency, locale, unitWidth, notationStyle, maxFracDigits);
            return formattedNumber != null ? formattedNumber.toString() : "";
        } catch (Throwable th) {
            // fallback empty
        }
        return "";
    }

    /**
     * Uses the same builder as formatCompact and returns an empty list on failure or on an old API
     * level.
     */
    public static List<NumberPart> formatParts(BigDecimal value, String isoCurrency, Locale locale, int unitWidth, int notationStyle, int maxFracDigits) {
        try {
            FormattedNumber formattedNumber = buildFormattedNumber(value, isoCurrency, locale, unitWidth, notationStyle, maxFracDigits);
            if (formattedNumber != null) {
                return splitNumberParts(formattedNumber);
            }
        } catch (Throwable th) {
            // fallback empty
        }
        return Collections.emptyList();
    }

    // Common builder shared by both APIs. Returns null when below API 30.
    private static FormattedNumber buildFormattedNumber(BigDecimal value, String isoCurrency, Locale locale, int unitWidth, int notationStyle, int maxFracDigits) {
        if (Build.VERSION.SDK_INT >= 30) {
            Currency currency = Currency.getInstance(isoCurrency);

            // Notation
            Notation notation;
            // Styles 0, 1 and any unknown value all give simple notation. Only style 2 asks for
            // compact short notation, and on API 30 exactly even that falls back to simple.
            switch (notationStyle) {
                case 0:
                    notation = Notation.simple();
                    break;
                case 2:
                    notation = Build.VERSION.SDK_INT == 30 ? Notation.simple() : Notation.compactShort();
                    break;
                case 1:
                default:
                    notation = Notation.simple();
                    break;
            }

            // Rounding is HALF_UP on the exact BigDecimal, so maxFracDigits 2 turns 1.005 into
            // 1.01 rather than 1.00.
            FractionPrecision precision = Precision.maxFraction(maxFracDigits);
            LocalizedNumberFormatter out = NumberFormatter
                    .withLocale(locale)
                    .unit(currency)
                    .notation(notation)
                    .precision(precision)
                    .roundingMode(RoundingMode.HALF_UP);

            // Width 1 gives the ISO code, 3 narrow and 4 the full name, while 2 and any other
            // value fall back to the short symbol.
            switch (unitWidth) {
                case 1:
                    out = out.unitWidth(NumberFormatter.UnitWidth.ISO_CODE);
                    break;
                case 3:
                    out = out.unitWidth(NumberFormatter.UnitWidth.NARROW);
                    break;
                case 4:
                    out = out.unitWidth(NumberFormatter.UnitWidth.FULL_NAME);
                    break;
                case 2:
                default:
                    out = out.unitWidth(NumberFormatter.UnitWidth.SHORT);
                    break;
            }

            return out.format(value);
        }
        // API < 30: unsupported
        return null;
    }

    private static List<NumberPart> splitNumberParts(FormattedNumber formattedNumber) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (formattedNumber == null) {
                return Collections.emptyList();
            }

            String formattedText = formattedNumber.toString();
            if (formattedText.isEmpty()) {
                return Collections.emptyList();
            }

            AttributedCharacterIterator iterator = formattedNumber.toCharacterIterator();
            List<NumberPart> result = new ArrayList<>();

            // Each pass jumps pos to the run limit, so every maximal span with identical
            // attributes becomes one NumberPart whose start and end are offsets into
            // formattedText. Because the limit is past pos, the loop always advances.
            int pos = iterator.getBeginIndex();
            while (pos < iterator.getEndIndex()) {
                iterator.setIndex(pos);
                int start = iterator.getRunStart();
                int end = iterator.getRunLimit();

                Map<AttributedCharacterIterator.Attribute, Object> attributes = iterator.getAttributes();
                NumberFormat.Field bestField = null;
                // Only the first NumberFormat.Field met in the key set is used, so when a run
                // carries several fields the map's iteration order decides its label.
                for (AttributedCharacterIterator.Attribute attr : attributes.keySet()) {
                    if (attr instanceof NumberFormat.Field) {
                        bestField = (NumberFormat.Field) attr;
                        break;
                    }
                }

                String fieldType = fieldType(bestField);
                String part = formattedText.substring(start, end);
                result.add(new NumberPart(fieldType, part, start, end));

                pos = end;
            }

            return mergeParts(result);
        }
        return Collections.emptyList();
    }

    private static String fieldType(NumberFormat.Field field) {
        if (field == null) {
            return "literal";
        }
        // Compact fields are recognised by their string form, and this check runs before the other
        // comparisons.
        if (field.toString().toLowerCase().contains("compact")) {
            return "compact";
        }
        if (field.equals(NumberFormat.Field.CURRENCY)) {
            return "currency";
        }
        // Sign and grouping separators count as integer so that mergeParts joins them with
        // neighbouring digits. For example, touching "-", "1", "," and "234" become one integer
        // part "-1,234".
        if (field.equals(NumberFormat.Field.INTEGER)
                || field.equals(NumberFormat.Field.GROUPING_SEPARATOR)
                || field.equals(NumberFormat.Field.SIGN)) {
            return "integer";
        }
        // The decimal separator is labelled fraction, so ".5" ends up as a single fraction part.
        if (field.equals(NumberFormat.Field.FRACTION) || field.equals(NumberFormat.Field.DECIMAL_SEPARATOR)) {
            return "fraction";
        }
        return "literal";
    }

    private static List<NumberPart> mergeParts(List<NumberPart> parts) {
        if (parts == null || parts.isEmpty()) {
            return Collections.emptyList();
        }

        List<NumberPart> merged = new ArrayList<>();
        // Parts are copied before they become current because the merge below mutates current, and
        // this keeps the input list unchanged.
        NumberPart current = copyPart(parts.get(0));

        for (int i = 1; i < parts.size(); i++) {
            NumberPart next = parts.get(i);
            boolean touching = current.getEnd() == next.getStart();
            boolean sameType = current.getType().equals(next.getType());
            // A currency or compact part absorbs a touching literal in either order, such as a
            // space beside a currency code. The result takes the non-literal type, which is why
            // newType prefers these flags over current's type.
            boolean mergeCurrencyLiteral = (current.getType().equals("currency") && next.getType().equals("literal"))
                    || (current.getType().equals("literal") && next.getType().equals("currency"));
            boolean mergeCompactLiteral = (current.getType().equals("compact") && next.getType().equals("literal"))
                    || (current.getType().equals("literal") && next.getType().equals("compact"));

            if (touching && (sameType || mergeCurrencyLiteral || mergeCompactLiteral)) {
                String newType = mergeCurrencyLiteral
                        ? "currency"
                        : (mergeCompactLiteral ? "compact" : current.getType());
                current.setType(newType);
                current.setText(current.getText() + next.getText());
                current.setEnd(next.getEnd());
                continue;
            }

            merged.add(current);
            current = copyPart(next);
        }

        merged.add(current);

        // Literals that never touched a currency or compact part are dropped here. The result then
        // holds only number, currency and compact text, and gaps may remain between offsets.
        List<NumberPart> result = new ArrayList<>();
        for (NumberPart part : merged) {
            if (!"literal".equals(part.getType())) {
                result.add(part);
            }
        }

        return result;
    }

    /**
     * Builds a fresh mutable NumberPart so later setType, setText and setEnd calls touch only the
     * merged copy.
     */
    private static NumberPart copyPart(NumberPart source) {
        return new NumberPart(source.getType(), source.getText(), source.getStart(), source.getEnd());
    }
}
