// Replacement for YetAnotherConfigLib's ConfigCategory: a named list of option groups, its own options first.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A record, not YACL's interface, so its constructor can build a category without the own-options
 * group that build() puts first.
 */
public record ConfigCategory(Component name, List<OptionGroup> groups) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Component name;
        private final OptionGroup.Builder ownOptions = OptionGroup.createBuilder();
        private final List<OptionGroup> groups = new ArrayList<>();

        public Builder name(Component name) {
            this.name = name;
            return this;
        }

        public Builder option(Option<?> option) {
            this.ownOptions.option(option);
            return this;
        }

        public Builder group(OptionGroup group) {
            this.groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            List<OptionGroup> all = new ArrayList<>();
            all.add(this.ownOptions.build());
            all.addAll(this.groups);
            return new ConfigCategory(this.name, all);
        }
    }
}
