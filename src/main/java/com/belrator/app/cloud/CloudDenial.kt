/*
 * Turns the rejection code the backend sends into one of a fixed set of enum values, each holding
 * its wire code as text. Callers pass the received string to fromCode, which returns the entry
 * whose code matches and falls back to UNKNOWN for anything else.
 */
package com.belrator.app.cloud

/**
 * Por que el backend rechazo una operacion, identificado por el codigo que
 * envia. Un codigo desconocido se trata como [UNKNOWN].
 */
enum class CloudDenial(val code: String) {
    NOT_AUTHORIZED("NO_AUTORIZADO"),
    ACCOUNT_NOT_FOUND("CUENTA_NO_ENCONTRADA"),
    COMPANY_NOT_FOUND("EMPRESA_NO_ENCONTRADA"),
    INVALID_STATE("ESTADO_INVALIDO"),
    NAME_REQUIRED("NOMBRE_REQUERIDO"),
    PHONE_INVALID("TELEFONO_INVALIDO"),
    ROLE_INVALID("ROL_INVALIDO"),
    USERNAME_INVALID("USUARIO_INVALIDO"),
    USERNAME_TAKEN("USUARIO_TOMADO"),
    PASSWORD_WEAK("CLAVE_DEBIL"),
    CODE_INVALID("CODIGO_INVALIDO"),
    TOO_MANY_ATTEMPTS("DEMASIADOS_INTENTOS"),
    ALREADY_IN_ANOTHER_COMPANY("YA_ES_DE_OTRA_EMPRESA"),
    SIGN_IN_METHOD_INVALID("FORMA_INVALIDA"),
    LOGO_TOO_BIG("LOGO_GRANDE"),
    SUBSCRIPTION_INVALID("SUSCRIPCION_INVALIDA"),
    NOT_THE_OWNER("NO_ES_EL_DUENO"),
    DATA_INVALID("DATOS_INVALIDOS"),
    ALREADY_HAS_COACHES("YA_TIENE_COCHES"),
    TRIP_NOT_FOUND("VIAJE_NO_ENCONTRADO"),
    TRIP_HAS_MOVEMENTS("VIAJE_CON_MOVIMIENTOS"),
    INVALID_TRANSITION("TRANSICION_INVALIDA"),
    PENDING_TRANSFERS("TRANSFERENCIAS_PENDIENTES"),
    PENDING_PARCELS("BULTOS_PENDIENTES"),
    PENDING_CASH("CAJA_PENDIENTE"),
    EXPENSES_NOT_REVIEWED("GASTOS_SIN_REVISAR"),
    SELF_APPROVAL("APROBACION_PROPIA"),
    WRONG_CREDENTIALS("DATOS_INCORRECTOS"),
    PASSWORD_MISMATCH("CLAVES_DISTINTAS"),
    NO_CONNECTION("SIN_CONEXION"),
    GOOGLE_CANCELLED("GOOGLE_CANCELADO"),
    GOOGLE_FAILED("GOOGLE_FALLO"),
    SEAT_TAKEN("BUTACA_TOMADA"),
    CHANGED_MEANWHILE("CAMBIO_RECIEN"),
    NOT_SAVED_NO_SIGNAL("SIN_SENAL"),
    NOTEBOOK_FAILED("LIBRETA_FALLO"),
    LINK_EXPIRED("VINCULO_VENCIDO"),
    LINK_NOT_FOUND("VINCULO_NO_EXISTE"),
    ACCOUNT_LIMIT("LIMITE_CUENTAS"),
    COACH_LIMIT("LIMITE_COCHES"),
    /**
     * UNKNOWN has its own code, so the text "DESCONOCIDO" maps to it directly, and it is also the
     * fallback for every unmatched code.
     */
    UNKNOWN("DESCONOCIDO");

    companion object {
        /**
         * Matching is exact and case-sensitive. For example, "no_autorizado" or "NO_AUTORIZADO "
         * yields UNKNOWN rather than NOT_AUTHORIZED. A null code equals no entry's code, so it
         * also yields UNKNOWN.
         */
        fun fromCode(code: String?): CloudDenial =
            entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
