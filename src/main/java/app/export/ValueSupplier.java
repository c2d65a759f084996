/*
 * Returns a fragment held directly or one level down.
 */
package app.export;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ValueSupplier extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;

    public ValueSupplier(int kind, Object owner) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return (MediaDateFixFragment) this.owner;
            case 1:
                // Odd kinds treat owner as another ValueSupplier and return its owner field
                // without invoking it. For example, ValueSupplier(1, new ValueSupplier(0,
                // fragment)) returns fragment.
                return (MediaDateFixFragment) ((ValueSupplier) this.owner).owner;
            case 2:
                return (MetadataFragment) this.owner;
            case 3:
                return (MetadataFragment) ((ValueSupplier) this.owner).owner;
            case 4:
                return (ImageHostFragment2) this.owner;
            default:
                return (ImageHostFragment2) ((ValueSupplier) this.owner).owner;
        }
    }
}
