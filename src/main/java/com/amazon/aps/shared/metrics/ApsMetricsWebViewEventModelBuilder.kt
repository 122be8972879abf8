/*
 * Gathers WebView session fields into one mutable model through chained setters, then build()
 * nests that model in an event and data model inside a "funnel"/"wvl" envelope and returns it as
 * JSON. If building throws a RuntimeException, it is logged as a fatal exception and null is
 * returned.
 */
package com.amazon.aps.shared.metrics

import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import com.amazon.aps.shared.metrics.model.ApsMetricsDataModel
import com.amazon.aps.shared.metrics.model.ApsMetricsEvent
import com.amazon.aps.shared.metrics.model.ApsMetricsTahoeDataModel
import com.amazon.aps.shared.metrics.model.ApsMetricsWebViewModel
import org.json.JSONObject

/**
 * Fluent builder for the WebView metrics JSON object.
 */
open class ApsMetricsWebViewEventModelBuilder {

    /**
     * Every with* call changes this one model in place, so values carry over between build calls,
     * and a null argument keeps any earlier value.
     */
    private val webViewModel: ApsMetricsWebViewModel = ApsMetricsWebViewModel()

    fun withSessionId(sessionId: String?): ApsMetricsWebViewEventModelBuilder {
        sessionId?.let { webViewModel.sessionId = sessionId }
        return this
    }

    fun withBidId(bidId: String?): ApsMetricsWebViewEventModelBuilder {
        bidId?.let { webViewModel.bidId = bidId }
        return this
    }

    fun withAdFormat(adFormat: String?): ApsMetricsWebViewEventModelBuilder {
        adFormat?.let { webViewModel.adFormat = adFormat }
        return this
    }

    fun withPlacement(placement: JSONObject?): ApsMetricsWebViewEventModelBuilder {
        placement?.let { webViewModel.placement = it }
        return this
    }

    fun withEventPayload(webViewSessionEventPayload: JSONObject?): ApsMetricsWebViewEventModelBuilder {
        webViewSessionEventPayload?.let { webViewModel.webViewSessionEventPayload = it }
        return this
    }

    /**
     * Builds the WebView metrics JSON object from all configured values.
     *
     * @return The metrics JSON object, or null if building it failed
     */
    fun build(): JSONObject? {
        try {
            // The order of nesting is: model, event, data model serialized to JSON, then the
            // envelope serialized.
            return ApsMetricsTahoeDataModel("funnel", "wvl", ApsMetricsDataModel(ApsMetricsEvent(webViewModel)).toJsonObject()).toJsonObject()
        } catch (ex: RuntimeException) {
            // Only RuntimeException is caught; other throwables propagate to the caller.
            APSAnalytics.logEvent(
                APSEventSeverity.FATAL,
                APSEventType.EXCEPTION,
                "Error building the WebView metrics object from builder",
                ex
            )
        }
        // Reached only after a logged failure, so callers must handle null.
        return null
    }
}
