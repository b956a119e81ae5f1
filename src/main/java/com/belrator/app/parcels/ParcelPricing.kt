package com.belrator.app.parcels

/**
 * Especificación de precio al registrar: una tarifa POR ENCOMIENDA o un
 * PRECIO ÚNICO de toda la remesa.
 */
enum class ParcelPricing { PER_PARCEL, WHOLE }
