// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.advancement.AdvancementsScreen (class_457): one tab per
// advancement root the client holds (tabs/selectedTab are the AdvancementsScreenMixin shadows), built at init with the
// first one selected; with no root the screen draws its title and the "empty" line.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_457 extends class_437 {
    private final class_632 advancementHandler;
    private final Map<class_161, class_454> field_2719 = new LinkedHashMap<>(); // tabs
    private class_454 field_2720; // selectedTab

    public class_457(class_632 advancementHandler) {
        super(class_2561.method_43471("gui.advancements"));
        this.advancementHandler = advancementHandler;
    }

    @Override
    protected void method_25426() { // init
        this.field_2719.clear();
        this.field_2720 = null;
        List<class_161> held = this.advancementHandler.all();
        for (class_161 advancement : held) {
            if (advancement.parent == null && advancement.display != null) {
                this.field_2719.put(advancement, new class_454(advancement, held));
            }
        }
        this.field_2720 = this.field_2719.values().stream().findFirst().orElse(null);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render
        int x = (this.field_22789 - 252) / 2;
        int y = (this.field_22790 - 140) / 2;
        this.method_25420(context);
        if (this.field_2720 == null) {
            context.method_25300(this.field_22793, class_2561.method_43471("advancements.empty").getString(), x + 126, y + 68, -1);
        } else {
            this.field_2720.method_2310(context, x + 9, y + 18);
        }
        context.method_25303(this.field_22793, method_25440().getString(), x + 8, y + 6, 0x404040);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
