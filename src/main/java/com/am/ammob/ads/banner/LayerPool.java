/*
 * Keeps one Layer per id, so repeated lookups fill and return the same object until clear empties
 * the pool. BService broadcasts the pool's layer 0.
 */
package com.am.ammob.ads.banner;

import com.am.ammob.ads.Layer;

import java.util.HashMap;
import java.util.Map;

public class LayerPool {

    private Map<Integer, Layer> layers = new HashMap<>();

    public void clear() {
        layers.clear();
    }

    /**
     * The pool's layer with that id, created on first use.
     */
    public Layer getCorrespondingLayer(int layerId) {
        Layer layer = layers.get(layerId);
        if (layer == null) {
            layer = new Layer(layerId);
            layers.put(layerId, layer);
        }
        return layer;
    }
}
