package com.belrator.app.cloud

/**
 * Como se muestra cada accion del registro en la pantalla. El servidor guarda
 * un codigo, no una frase; un codigo desconocido se muestra tal cual.
 */
object CloudAuditLabels {

    /**
     * This is an exact, case-sensitive match. Any code not listed is shown unchanged, so codes
     * this version does not know still display.
     */
    fun text(action: String): String = when (action) {
        "CUENTA_CREADA" -> "Cuenta creada"
        "CUENTA_ACTIVADA" -> "Código canjeado"
        "BAJA" -> "Cuenta dada de baja"
        "BLOQUEAR" -> "Cuenta bloqueada"
        "ROL_CAMBIADO" -> "Tipo de acceso cambiado"
        "SOPORTE_ENTRO" -> "Nubeviaje entró como soporte"
        "SOPORTE_SALIO" -> "Se cerró la entrada de soporte"
        "ACCESO_RECUPERADO" -> "Código nuevo (acceso recuperado)"
        "REACTIVAR" -> "Cuenta dada de alta de nuevo"
        "DESBLOQUEAR" -> "Cuenta desbloqueada"
        else -> action
    }
}
