/*
 * Implements several callback interfaces with one object, each method forwarding straight to a
 * static helper. The Uri-and-headers extractor method passes this object itself to
 * ExtractorFactories.create.
 */
package app.drm;

import android.net.Uri;

import com.yandex.div.core.Div2ImageStubProvider;
import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.downloader.DivDownloader;

import java.util.Map;

import extractor.ExtractorFactories;

import yads.iz;
import yads.me2;
import yads.mf1;
import yads.mq0;
import yads.ok0;
import yads.rq0;
import yads.zc0;
import yads.zi1;
import yads.zn0;

public final class CompositeCallbacks implements mediautil.Listener, iz, mediasource.Provider, rq0, mf1, Div2ImageStubProvider, DivTooltipRestrictor, DivDownloader {
    @Override public void invoke(Object download) { zn0.b((me2) download); }
    @Override public void accept(Object error) { zc0.a(3, (ok0) error); }
    @Override public mq0[] createExtractors() { return zi1.a(); }
    @Override public mq0[] createExtractors(Uri uri, Map headers) { return ExtractorFactories.create(this, uri, headers); }
}
