package com.sap.jvm.debugging.controller.impl.packets;
