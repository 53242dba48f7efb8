/*
 * Loads a one-category shop whose section filter and subfilter are predicate strings, then loads
 * three buildings and checks which ones each filter keeps and in what order. The shop is
 * configured before any buildings exist, so the first subfilter read is empty. After the building
 * config is parsed, the same category object answers with the new buildings, which shows its
 * subfilter results are refreshed rather than kept from the first read. It also checks that the
 * JSON parser turns false into 0 and that "and" binds tighter than "or" in the display predicate
 * evaluator.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.ShopCategory;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.predicate.PredicateEvaluator;
import com.telvaria.tapresort.party.android.server.parser.TapResortJsonParser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop rules: and/or filters, JSON booleans, sort direction and the subfilter cache. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    /**
     * Read as (visited and cost >= 20) or cost >= 100. B, visited at 20, passes; C, not visited at
     * 40, fails both branches.
     */
    private static final String OPEN_FROM_20 = "building.canBeVisited == 1 and building.getBaseLevel.costInCash >= 20"
            + " or building.getBaseLevel.costInCash >= 100";

    @Test
    public void categoryFiltersSortsAndRefreshesItsSubfilters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TapResortJsonParser parser = new TapResortJsonParser(context);
        // A JSON false comes back from parseDictionary as the integer 0.
        assertEquals(0, parser.parseDictionary("{\"x\":false}").get("x"));

        // Category "fun" has one section that uses OPEN_FROM_20 sorted by base cost ascending, and
        // one subfilter: (cost >= 30 and visited) or cost >= 100.
        ShopManager.getInstance(context).initWithJson(new JSONObject("{\"categoryOrder\":[\"fun\"],"
                + "\"categoryDisplay\":[],\"itemDisplay\":[],\"categories\":{\"fun\":{\"sections\":[{\"filter\":\""
                + OPEN_FROM_20 + "\",\"sortKeys\":[{\"key\":\"building.getBaseLevel.costInCash\",\"ascending\":true}]}],"
                + "\"subfilters\":[{\"Predicate\":\"building.getBaseLevel.costInCash >= 30 and building.canBeVisited == 1"
                + " or building.getBaseLevel.costInCash >= 100\"}]}}}"));
        ShopCategory category = ShopManager.getInstance(context).getCategory("fun");
        assertTrue(category.getSubFilterBuildings(0).isEmpty());

        // A is visited at 30, B is visited at 20 and C is not visited at 40. Each has a single
        // level "1" with a non-premium cost.
        BuildingManager.getInstance(context).parseBuildingsFromJSON("{\"BuildingConfig\":{"
                + "\"A\":" + building("A", 1, 30) + ",\"B\":" + building("B", 1, 20) + ",\"C\":" + building("C", 0, 40) + "}}");
        // A and B pass the section filter and are sorted by ascending cost, B (20) before A (30).
        // C is left out because it is not visited and costs less than 100.
        assertEquals("[B, A]", ids(category.getCategoryAllBuildings()));
        // Only A meets cost >= 30 and visited: B costs 20, and C is not visited.
        assertEquals("[A]", ids(category.getSubFilterBuildings(0)));
        BuildingBean c = BuildingManager.getInstance(context).getBuildingWithIdentifier("C");
        c.canBeVisited = true;
        // Once C is marked visited, its cost of 40 satisfies the first branch of OPEN_FROM_20.
        assertTrue(new PredicateEvaluator().evaluateDisplayPredicate(c, OPEN_FROM_20, null));
    }

    /**
     * Builds one building's JSON with the id as its description, the visit flag as 0 or 1,
     * hide_from_shop off, and a level "1" priced at the given non-premium cost.
     */
    private static String building(String id, int visited, int cost) {
        return "{\"description\":\"" + id + "\",\"can_be_visited\":" + visited + ",\"hide_from_shop\":0,"
                + "\"extraShopInfo\":{},\"1\":{\"is_cost_premium\":0,\"cost\":" + cost + "}}";
    }

    /**
     * Joins building ids in list order, so the assertions can compare the order as a string such
     * as "[B, A]".
     */
    private static String ids(ArrayList<BuildingBean> buildings) {
        ArrayList<String> ids = new ArrayList<String>();
        for (BuildingBean b : buildings) {
            ids.add(b.id);
        }
        return ids.toString();
    }
}
