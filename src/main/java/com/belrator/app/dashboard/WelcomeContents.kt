/*
 * Builds the welcome panel text from the user's role and a few facts about the company's setup.
 * The single entry point, of, takes the role plus precomputed inputs (whether coaches exist, how
 * many other accounts there are, the trip list, whether accounts can be managed) and returns a
 * WelcomeContent. OWNER and ADMIN get a four-step checklist whose done flags are derived from
 * those inputs. Every other role gets a fixed list of steps without a done argument, chosen by
 * whether the role is CHOFER. No state is kept between calls.
 */
package com.belrator.app.dashboard

import com.belrator.app.trips.Trip

/**
 * Arma el contenido del panel de bienvenida según el rol.
 *
 * El Gerente y el Administrador reciben la checklist real de empezar (coches,
 * gente, primer viaje, permisos); el resto recibe las cosas para las que les
 * sirve la app, sin checklist.
 */
object WelcomeContents {
    /**
     * The result depends only on the arguments, so callers must pass hasCoaches, otherAccounts and
     * trips already loaded, because nothing here fetches them.
     */
    fun of(
        role: UserRole,
        firstName: String,
        companyName: String,
        accountId: String,
        hasCoaches: Boolean,
        otherAccounts: Int,
        trips: List<Trip>,
        canManageAccounts: Boolean,
    ): WelcomeContent {
        // A blank name (empty or whitespace only) drops the comma, so "" yields "Hola" rather than
        // "Hola, ".
        val hello = if (firstName.isBlank()) "Hola" else "Hola, $firstName"
        // A blank company name falls back to a generic phrase, so the intro sentence never has a
        // gap.
        val company = companyName.ifBlank { "tu empresa" }
        return when (role) {
            // OWNER and ADMIN share the checklist branch, while SELLER, COORDINATOR and CHOFER all
            // fall into else.
            UserRole.OWNER, UserRole.ADMIN -> {
                // Only the intro differs between OWNER and ADMIN, and the four steps are
                // identical.
                val intro = if (role == UserRole.OWNER)
                    "$company ya está en Rutacash. Sos el Gerente: ves y manejás todo."
                else
                    "Entraste a $company como Administrador: manejás los viajes, la gente y la plata."
                // Each done flag is derived on its own, so otherAccounts = 0 leaves the people
                // step open even when trips exist. The last step counts as done only when some
                // trip grants an account whose id differs from accountId, so trips that grant only
                // the caller leave it open. The button opens accounts only when canManageAccounts
                // is true, and otherwise it points to the trips.
                WelcomeContent(
                    greeting = hello,
                    intro = intro,
                    listTitle = "PARA EMPEZAR",
                    steps = listOf(
                        WelcomeStep(
                            title = "Tus coches",
                            help = "Los mapas de asientos de cada coche, en Más → Coches",
                            done = hasCoaches,
                        ),
                        WelcomeStep(
                            title = "Sumá a tu gente",
                            help = "Vendedoras, choferes, coordinadoras y administradores",
                            done = otherAccounts > 0,
                        ),
                        WelcomeStep(
                            title = "Creá el primer viaje",
                            help = "Fecha, recorrido, coche y precio",
                            done = trips.isNotEmpty(),
                        ),
                        WelcomeStep(
                            title = "Elegí quién trabaja en cada viaje",
                            help = "Cada empleado ve sólo los viajes que le habilitás",
                            // hecho si algún viaje habilita a otra cuenta además de la propia
                            done = trips.any { t -> t.accountGrants.any { it.accountId != accountId } },
                        ),
                    ),
                    buttonText = if (canManageAccounts) "Sumar a mi gente" else "Ver los viajes",
                    opensAccounts = canManageAccounts,
                )
            }
            else -> WelcomeContent(
                greeting = hello,
                intro = "Entraste a $company como ${role.displayName}. Vas a ver los viajes en los que te habiliten.",
                listTitle = "LO QUE PODÉS HACER",
                steps = if (role == UserRole.CHOFER) listOf(
                    WelcomeStep(
                        title = "Ver los pasajeros",
                        help = "Quién viaja, dónde sube y dónde baja",
                    ),
                    WelcomeStep(
                        title = "Cargar gastos y bultos",
                        help = "Combustible, peajes, encomiendas",
                    ),
                    WelcomeStep(
                        title = "Rendir",
                        help = "Al terminar el viaje, decís cuánto efectivo entregás",
                    ),
                ) else listOf(
                    WelcomeStep(
                        title = "Vender y reservar",
                        help = "En el mapa de asientos de tus viajes, también sin señal",
                    ),
                    WelcomeStep(
                        title = "Cobrar",
                        help = "En efectivo o por transferencia, con foto del comprobante",
                    ),
                    WelcomeStep(
                        title = "Cargar gastos y bultos",
                        help = "Combustible, peajes, encomiendas",
                    ),
                    WelcomeStep(
                        title = "Rendir",
                        help = "Al terminar el viaje, decís cuánto efectivo entregás",
                    ),
                ),
                buttonText = "Ver mis viajes",
                opensAccounts = false,
            )
        }
    }
}
