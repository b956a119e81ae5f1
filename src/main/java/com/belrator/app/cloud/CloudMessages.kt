/*
 * Maps each CloudDenial value to a fixed Spanish sentence that the phone shows unchanged. The when
 * has no else branch, so the compiler requires a line for every CloudDenial value, and adding a
 * value without text here fails the build.
 */
package com.belrator.app.cloud

/**
 * Los cortes de la nube en castellano claro, para que el teléfono los muestre tal cual.
 */
object CloudMessages {
    /**
     * The text depends only on the denial; nothing is formatted into it, so every number shown is
     * part of the fixed wording.
     */
    fun text(denial: CloudDenial): String = when (denial) {
        CloudDenial.NOT_AUTHORIZED -> "No tenés permiso para esta acción."
        CloudDenial.ACCOUNT_NOT_FOUND -> "La cuenta no existe."
        CloudDenial.COMPANY_NOT_FOUND -> "La empresa no existe."
        CloudDenial.INVALID_STATE -> "La cuenta o la empresa no están en un estado que permita esta acción."
        CloudDenial.NAME_REQUIRED -> "Nombre y apellido son obligatorios."
        CloudDenial.PHONE_INVALID -> "El teléfono no parece válido."
        CloudDenial.ROLE_INVALID -> "Ese tipo de acceso no existe."
        // The limits in this text (3 to 24 characters, allowed characters) are not derived from
        // any validation, so if the rule changes, this wording must be edited to match.
        CloudDenial.USERNAME_INVALID -> "El usuario va de 3 a 24 caracteres: minúsculas, números, punto, guion o guion bajo."
        CloudDenial.USERNAME_TAKEN -> "Ese usuario ya está tomado. Probá con otro, por ejemplo con tu apellido."
        // The length and content rule here is plain text as well and must be updated by hand if
        // the password check changes.
        CloudDenial.PASSWORD_WEAK -> "La contraseña debe tener al menos 8 caracteres, una letra y un número."
        CloudDenial.CODE_INVALID -> "El código no es válido: puede estar mal escrito, vencido o ya usado."
        // The 15-minute wait is written into the sentence and is not read from any setting.
        CloudDenial.TOO_MANY_ATTEMPTS -> "Demasiados intentos con códigos equivocados. Esperá 15 minutos y volvé a probar."
        CloudDenial.ALREADY_IN_ANOTHER_COMPANY -> "Esa cuenta de Google ya está en otra cuenta. Entrá con otra cuenta de Google o con usuario y contraseña."
        CloudDenial.SIGN_IN_METHOD_INVALID -> "Elegí cómo vas a entrar: con Google o con usuario y contraseña."
        CloudDenial.LOGO_TOO_BIG -> "El logo es muy pesado. Elegí una imagen más chica."
        CloudDenial.SUBSCRIPTION_INVALID -> "Ese estado de suscripción no existe."
        CloudDenial.NOT_THE_OWNER -> "Esta cuenta de Google no es la del dueño de la plataforma."
        CloudDenial.DATA_INVALID -> "Los datos no se entendieron: no se guardó nada."
        // The text tells the user that nothing was loaded because the company already has coaches
        // or trips.
        CloudDenial.ALREADY_HAS_COACHES -> "Esa empresa ya tiene coches o viajes cargados: no se cargó nada, para no pisar lo que hay."
        CloudDenial.TRIP_NOT_FOUND -> "Ese viaje ya no está."
        CloudDenial.TRIP_HAS_MOVEMENTS -> "El viaje tiene movimientos: no se borra, se archiva."
        CloudDenial.SEAT_TAKEN -> "Esa butaca la acaba de tomar otra persona. Elegí otra."
        CloudDenial.CHANGED_MEANWHILE -> "Alguien cambió esto recién desde otro teléfono. Fijate cómo quedó y volvé a probar."
        // Both no-signal texts say nothing was saved; NOTEBOOK_FAILED adds that recording the
        // action on the phone also failed.
        CloudDenial.NOT_SAVED_NO_SIGNAL -> "Sin señal: no se guardó nada. Probá de nuevo cuando vuelva la señal."
        CloudDenial.NOTEBOOK_FAILED -> "Sin señal, y no se pudo anotar en el teléfono: no se guardó nada. Probá de nuevo cuando vuelva la señal."
        CloudDenial.INVALID_TRANSITION -> "El viaje no está en un estado que permita ese paso. Fijate cómo quedó."
        // Each of the three PENDING_* texts names what is still unresolved and where to resolve it
        // before settling the trip.
        CloudDenial.PENDING_TRANSFERS -> "Hay transferencias de pasajeros sin verificar. Verificalas o rechazalas antes de rendir."
        CloudDenial.PENDING_PARCELS -> "Hay bultos por transferencia sin verificar. Resolvelos en Bultos antes de rendir."
        CloudDenial.PENDING_CASH -> "Hay entregas de caja sin confirmar. Resolvelas en Rendición antes de rendir."
        CloudDenial.EXPENSES_NOT_REVIEWED -> "Quedan gastos sin revisar u observados. Revisalos antes de aprobar."
        // This denial is for a trip that the same person settled and is now trying to approve.
        CloudDenial.SELF_APPROVAL -> "Este viaje lo rendiste vos: lo tiene que aprobar otra persona."
        CloudDenial.WRONG_CREDENTIALS -> "Usuario o contraseña incorrectos."
        CloudDenial.PASSWORD_MISMATCH -> "Las dos contraseñas no coinciden."
        // Unlike NOT_SAVED_NO_SIGNAL, this text does not state whether anything was saved.
        CloudDenial.NO_CONNECTION -> "No hay conexión. Revisá la señal y volvé a probar."
        CloudDenial.GOOGLE_CANCELLED -> "No se eligió ninguna cuenta de Google."
        CloudDenial.GOOGLE_FAILED -> "No se pudo entrar con Google. Revisá que el teléfono tenga una cuenta de Google y señal."
        // The two LINK_* texts cover a code that has expired and a code that was not recognized.
        CloudDenial.LINK_EXPIRED -> "El código venció, tocá Actualizar en la PC."
        CloudDenial.LINK_NOT_FOUND -> "Ese código no es de RutaCash."
        CloudDenial.ACCOUNT_LIMIT -> "Llegaste al tope de usuarios de tu plan: no se pueden sumar más. Dá de baja una cuenta que no se use o hablá con Rutacash para ampliarlo."
        CloudDenial.COACH_LIMIT -> "Llegaste al tope de coches de tu plan: no se pueden sumar más. Retirá un coche que no uses o hablá con Rutacash para ampliarlo."
        // UNKNOWN is an explicit value, not an else branch, so it never covers values that have no
        // line of their own.
        CloudDenial.UNKNOWN -> "No se pudo completar. Volvé a probar en un rato."
    }
}
