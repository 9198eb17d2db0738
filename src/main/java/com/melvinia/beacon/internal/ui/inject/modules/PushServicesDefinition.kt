/*
 * Koin definition that builds a d from two dependencies resolved from the scope by type, ignoring
 * the definition parameters.
 */
package com.melvinia.beacon.internal.ui.inject.modules

import com.melvinia.beacon.a.b.c.d
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PushServicesDefinition :
    Function2<Scope, DefinitionParameters, d> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): d =
        d(
            scope.get(),
            scope.get()
        )
}
