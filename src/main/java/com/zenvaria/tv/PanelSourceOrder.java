/*
 * Orders mixed source lists so IPTV items come first. priority maps each known model type to 0 for
 * IPTV and 1 otherwise, compare subtracts the two ranks, and providersFirst sorts a copy with that
 * comparator. Because Collections.sort is stable, items keep their original order within each
 * rank.
 */
package com.zenvaria.tv;

import com.zenvaria.tv.data.model.StreamIntegrationConfig;
import com.zenvaria.tv.data.model.StreamIntegrationType;
import com.zenvaria.tv.data.model.StreamProviderItem;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.SourceAddonTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PanelSourceOrder implements Comparator {
    // IPTV entries sort before everything else (0 before 1).
    public static int priority(Object item) {
        String id;
        if (item instanceof StreamProviderItem) {
            StreamIntegrationType type = ((StreamProviderItem) item).getType();
            return type == StreamIntegrationType.IPTV_VOD ? 0 : 1;
        }
        if (item instanceof StreamIntegrationConfig) {
            StreamIntegrationType type = ((StreamIntegrationConfig) item).getType();
            return type == StreamIntegrationType.IPTV_VOD ? 0 : 1;
        }
        // A StreamSource counts as IPTV if it has a non-empty IPTV source id, or otherwise an
        // add-on id starting with iptv.
        if (item instanceof StreamSource) {
            StreamSource source = (StreamSource) item;
            String sid = source.getIptvSourceId();
            if (sid != null && !sid.isEmpty()) {
                return 0;
            }
            id = source.getAddonId();
            if (id != null && id.startsWith("iptv")) {
                return 0;
            }
            return 1;
        }
        // Tabs are matched by id prefix only; e.g. iptv_main gives 0 and movies gives 1.
        if (item instanceof SourceAddonTab) {
            id = ((SourceAddonTab) item).getId();
            if (id != null && id.startsWith("iptv")) {
                return 0;
            }
            return 1;
        }
        // Unknown types, and null, which fails every instanceof, rank with the non-IPTV items.
        return 1;
    }

    public static List providersFirst(List sources) {
        // Sorting a copy leaves the caller's list in its order; a null list throws
        // NullPointerException here.
        ArrayList ordered = new ArrayList(sources);
        Collections.sort(ordered, new PanelSourceOrder());
        return ordered;
    }

    @Override
    public int compare(Object a, Object b) {
        // Ranks are only 0 or 1, so the difference is -1, 0 or 1 and cannot overflow. E.g. an IPTV
        // item against an add-on item gives 0 - 1 = -1, which places the IPTV item first.
        return PanelSourceOrder.priority(a) - PanelSourceOrder.priority(b);
    }
}
