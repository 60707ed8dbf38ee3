package com.valmeno.we_capture.types
