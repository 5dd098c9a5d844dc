/*
 * Draws route links between run nodes on the advancement tab rooted at infinite_card:run/root,
 * just before the class_456 method_2325 call inside method_2310. Node ids are parsed from
 * advancement ids (the root is 0, run/node_N is N). They are matched both to widgets from
 * field_2685 and to NodeView entries from InfiniteCardRunClient.latestState(). Each
 * parent-to-child edge gets one of three styles and is drawn as an elbow line. Drawing runs in
 * three passes, one per style, so later styles paint over earlier ones where lines cross. Tabs
 * with any other root, or states with no run, get no extra drawing.
 */
package org.elneren.infinite_card.mixin.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_161;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_454;
import net.minecraft.class_456;

import org.elneren.infinite_card.client.InfiniteCardRunClient;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_454.class)
public abstract class AdvancementTabMixin {
    /**
     * Must name the same root as the widget and screen hooks, or they disagree about which tab is
     * the run tree.
     */
    @Unique
    private static final class_2960 INFINITE_CARD_ROOT = new class_2960("infinite_card", "run/root");
    /**
     * The style codes are compared by value in routeStyle and drawRouteLink. Passes run FUTURE,
     * then EXPLORED, then AVAILABLE, so an available link always ends up on top where links
     * overlap.
     */
    @Unique
    private static final int ROUTE_OUTLINE_COLOR = 0xFF181818;
    @Unique
    private static final int FUTURE_ROUTE_STYLE = 0;
    @Unique
    private static final int EXPLORED_ROUTE_STYLE = 1;
    @Unique
    private static final int AVAILABLE_ROUTE_STYLE = 2;

    @Shadow @Final private class_161 field_2682;
    @Shadow @Final private Map<class_161, class_456> field_2685;
    @Shadow private double field_2690;
    @Shadow private double field_2689;

    @Inject(
            method = "method_2310",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_456;method_2325(Lnet/minecraft/class_332;II)V",
                    shift = At.Shift.BEFORE
            )
    )
    private void infiniteCard$drawActualRouteLinks(class_332 context, int x, int y, CallbackInfo ci) {
        // Only the run tree gets these links; every other tab renders as before.
        if (!INFINITE_CARD_ROOT.equals(field_2682.method_688())) {
            return;
        }

        InfiniteCardRunClient.RunUiState state = InfiniteCardRunClient.latestState();
        if (!state.hasRun()) {
            return;
        }

        // Nodes are indexed by id so each child id in nextNodeIds resolves directly; a duplicate
        // id keeps the last NodeView listed.
        Map<Integer, InfiniteCardRunClient.NodeView> nodes = new HashMap<>();
        for (InfiniteCardRunClient.NodeView node : state.nodes()) {
            nodes.put(node.id(), node);
        }

        // The widget map is built once per frame and shared by all three passes.
        Map<Integer, class_456> nodeWidgets = infiniteCard$nodeWidgets();
        infiniteCard$drawLinks(context, state, nodes, nodeWidgets, FUTURE_ROUTE_STYLE);
        infiniteCard$drawLinks(context, state, nodes, nodeWidgets, EXPLORED_ROUTE_STYLE);
        infiniteCard$drawLinks(context, state, nodes, nodeWidgets, AVAILABLE_ROUTE_STYLE);
    }


    @Unique
    private void infiniteCard$drawLinks(class_332 context,
                                        InfiniteCardRunClient.RunUiState state,
                                        Map<Integer, InfiniteCardRunClient.NodeView> nodes,
                                        Map<Integer, class_456> nodeWidgets,
                                        int style) {
        for (InfiniteCardRunClient.NodeView parent : state.nodes()) {
            // Nodes with no widget on this tab are skipped, as are child ids missing from the
            // state, rather than drawn half-connected.
            class_456 parentWidget = nodeWidgets.get(parent.id());
            if (parentWidget == null) {
                continue;
            }

            for (int childId : parent.nextNodeIds()) {
                InfiniteCardRunClient.NodeView child = nodes.get(childId);
                class_456 childWidget = nodeWidgets.get(childId);
                if (child == null || childWidget == null
                        || infiniteCard$routeStyle(state, parent, child) != style) {
                    continue;
                }

                infiniteCard$drawRouteLink(context, parentWidget, childWidget, style);
            }
        }
    }

    @Unique
    private Map<Integer, class_456> infiniteCard$nodeWidgets() {
        Map<Integer, class_456> nodeWidgets = new HashMap<>();
        for (Map.Entry<class_161, class_456> entry : field_2685.entrySet()) {
            // Advancements whose ids do not map to a node yield -1 and are left out. If two
            // advancements map to one id, the later entry in field_2685's iteration order wins.
            int nodeId = infiniteCard$nodeId(entry.getKey().method_688());
            if (nodeId >= 0) {
                nodeWidgets.put(nodeId, entry.getValue());
            }
        }
        return nodeWidgets;
    }

    @Unique
    private int infiniteCard$nodeId(class_2960 id) {
        // The root has no numeric suffix, so it is fixed as node 0.
        if (INFINITE_CARD_ROOT.equals(id)) {
            return 0;
        }
        if (!"infinite_card".equals(id.method_12836())
                || !id.method_12832().startsWith("run/node_")) {
            return -1;
        }

        try {
            // Example: run/node_12 gives 12, while run/node_ or run/node_x fail to parse and give
            // -1. run/node_-3 parses to -3, which the caller's nodeId >= 0 check drops.
            return Integer.parseInt(id.method_12832().substring("run/node_".length()));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    @Unique
    private int infiniteCard$routeStyle(InfiniteCardRunClient.RunUiState state,
                                        InfiniteCardRunClient.NodeView parent,
                                        InfiniteCardRunClient.NodeView child) {
        // This check runs first, so a link from the current node to an uncompleted child is
        // available while the status is MAP, even if the parent is completed.
        if ("MAP".equals(state.status())
                && parent.id() == state.currentNodeId()
                && !child.completed()) {
            return AVAILABLE_ROUTE_STYLE;
        }
        // Only links between two completed nodes count as explored. Everything else is future,
        // including a completed parent to an open child away from the current node.
        if (parent.completed() && child.completed()) {
            return EXPLORED_ROUTE_STYLE;
        }
        return FUTURE_ROUTE_STYLE;
    }

    @Unique
    private void infiniteCard$drawRouteLink(class_332 context,
                                            class_456 parent,
                                            class_456 child,
                                            int style) {
        // Both coordinates of every point add the same floored field_2690 and field_2689 offsets,
        // so parent and child move together.
        int offsetX = class_3532.method_15357(field_2690);
        int offsetY = class_3532.method_15357(field_2689);

        int parentCenterX = offsetX + parent.method_2327() + 13;
        int parentCenterY = offsetY + parent.method_2326() + 13;
        int parentExitX = offsetX + parent.method_2327() + 30;
        int childEntryX = offsetX + child.method_2327() + 2;
        // Example with offsetX 0, where the parent's method_2327 is 10 and the child's is 50. This
        // gives parentCenterX 23, parentExitX 40, childEntryX 52 and junctionX 46, so the bend
        // sits halfway between the parent's exit and the child's entry.
        int junctionX = (parentExitX + childEntryX) / 2;
        int childCenterY = offsetY + child.method_2326() + 13;

        // Any style value other than the two named cases falls to the default palette, the same
        // one FUTURE uses.
        int baseColor = switch (style) {
            case EXPLORED_ROUTE_STYLE -> 0xFFD99B25;
            case AVAILABLE_ROUTE_STYLE -> 0xFF4CBF4A;
            default -> 0xFF5A5A5A;
        };
        int shadowColor = switch (style) {
            case EXPLORED_ROUTE_STYLE -> 0xFF966410;
            case AVAILABLE_ROUTE_STYLE -> 0xFF25742E;
            default -> 0xFF363636;
        };

        // Outline above, body on the line, shadow below.
        infiniteCard$drawRouteStroke(context, parentCenterX, parentCenterY, junctionX,
                childEntryX, childCenterY, ROUTE_OUTLINE_COLOR, -1);
        // The outline is drawn at offset -1, the body at 0 and the shadow at 1, giving a line
        // three pixels thick. At the bends, where strokes overlap, the stroke drawn later wins.
        infiniteCard$drawRouteStroke(context, parentCenterX, parentCenterY, junctionX,
                childEntryX, childCenterY, baseColor, 0);
        infiniteCard$drawRouteStroke(context, parentCenterX, parentCenterY, junctionX,
                childEntryX, childCenterY, shadowColor, 1);
    }

    /**
     * Draws one elbow with three calls. The first and third take an x range and one y; the middle
     * takes one x and a y range. The offset shifts the two horizontal runs vertically and the
     * middle run horizontally.
     */
    @Unique
    private void infiniteCard$drawRouteStroke(class_332 context,
                                              int parentCenterX,
                                              int parentCenterY,
                                              int junctionX,
                                              int childCenterX,
                                              int childCenterY,
                                              int color,
                                              int offset) {
        // min and max keep each range ordered, so the elbow still draws when the child lies left
        // of the junction or above the parent.
        context.method_25292(Math.min(parentCenterX, junctionX),
                Math.max(parentCenterX, junctionX), parentCenterY + offset, color);
        context.method_25301(junctionX + offset,
                Math.min(parentCenterY, childCenterY),
                Math.max(parentCenterY, childCenterY), color);
        context.method_25292(Math.min(junctionX, childCenterX),
                Math.max(junctionX, childCenterX), childCenterY + offset, color);
    }
}
