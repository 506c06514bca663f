/*
 * Keeps a layer's banners in a TreeMap from level id to banner list, so levels come out ascending
 * and the first level is the smallest id. The active flag and statProb travel with the banners
 * when copyToLayer fills another layer, as AMIBanner does with each broadcast layer.
 */
package com.am.ammob.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * Banners grouped by level id. Serializable, so a layer travels in a broadcast.
 */
public class Layer implements Serializable {

    private int layerId;
    private boolean active = true;
    private int statProb;
    private TreeMap<Integer, List<BaseBanner>> levels = new TreeMap<>();

    public Layer(int layerId) {
        this.layerId = layerId;
    }

    public int getLayerId() {
        return layerId;
    }

    public void addBanner(BaseBanner banner) {
        List<BaseBanner> banners = levels.get(banner.getLevelId());
        if (banners == null) {
            banners = new ArrayList<>();
            levels.put(banner.getLevelId(), banners);
        }
        banners.add(banner);
    }

    /**
     * The level ids, ascending.
     */
    public List<Integer> getLevels() {
        return new ArrayList<>(levels.keySet());
    }

    /**
     * 0 when the layer has no banners.
     */
    public int getFirstLevelId() {
        return levels.isEmpty() ? 0 : levels.firstKey();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getStatProb() {
        return statProb;
    }

    public void setStatProb(int statProb) {
        this.statProb = statProb;
    }

    public void copyToLayer(Layer layer) {
        // The map is new, but the banner lists inside it are shared, and the target keeps its own
        // layerId.
        layer.levels = new TreeMap<>(levels);
        layer.active = active;
        layer.statProb = statProb;
    }

    /**
     * A banner of the level picked at random in proportion to its weight; null when the layer is
     * inactive or the level has no banners.
     */
    public BaseBanner getRandomBanner(int levelId) {
        List<BaseBanner> banners = levels.get(levelId);
        if (!active || banners == null || banners.isEmpty()) {
            return null;
        }
        double totalWeight = 0;
        for (BaseBanner banner : banners) {
            totalWeight += banner.getWeight();
        }
        // The loop subtracts each weight from a point in [0, total). With weights 1 and 3, a point
        // of 2.0 leaves 1.0 after the first banner and -2.0 after the second, so the second is
        // chosen.
        double point = new Random().nextDouble() * totalWeight;
        for (BaseBanner banner : banners) {
            point -= banner.getWeight();
            if (point < 0) {
                return banner;
            }
        }
        // This is reached when every weight is 0, or when rounding leaves the point at or above
        // zero; the last banner is then returned.
        return banners.get(banners.size() - 1);
    }
}
