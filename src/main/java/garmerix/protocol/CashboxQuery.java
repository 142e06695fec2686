/*
 * Declares one operation that turns a ResolverHolder request, with an optional command handler,
 * into a non-null list of display lines.
 */
package garmerix.protocol;

import com.sdk.common.CashboxService;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CashboxQuery {
    /**
     * Возвращает список строк для переданного запроса.
     */
    @NotNull
    List<String> getDisplayLines(@NotNull ResolverHolder request, @Nullable CashboxService.CommandHandler handler);
}
