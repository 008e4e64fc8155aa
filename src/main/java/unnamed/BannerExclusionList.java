/*
 * Records banner ids to exclude for each placement key and renders them as repeated excluded query
 * parameters; clear forgets every placement at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;

public class BannerExclusionList {

    private DelayQueue<Delayed> delayQueue = new DelayQueue<Delayed>();
    private Set<Long> bannerIds = new HashSet<Long>();
    private Map<String, List<Long>> excludedBannersByPlacement = new HashMap<String, List<Long>>(); // excluded banner ids per placement key

    /**
     * Creates the list the first time a key is used; an id already listed is not added again, so
     * ids keep the order of their first addition.
     */
    public void addExcludedBanner(String placementKey, Long bannerId){
        if(!excludedBannersByPlacement.containsKey(placementKey) || excludedBannersByPlacement.get(placementKey) == null){
            excludedBannersByPlacement.put(placementKey, new ArrayList<Long>());
        }
        if(!excludedBannersByPlacement.get(placementKey).contains(bannerId)){
            excludedBannersByPlacement.get(placementKey).add(bannerId);
        }
    }

    /**
     * Ids 5 and 7 give "&excluded=5&excluded=7", each pair with a leading '&'; an unknown key
     * gives an empty string.
     */
    public String buildExcludedParam(String placementKey) {
        StringBuilder tmp = new StringBuilder();
        if(excludedBannersByPlacement.containsKey(placementKey)){
            for(Long id : excludedBannersByPlacement.get(placementKey)){
                tmp.append("&excluded=").append(id);
            }
        }
        return tmp.toString();
    }

    public void clear(){
        excludedBannersByPlacement.clear();
    }
}
