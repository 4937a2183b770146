package com.quadefen.configcenter.actionListener;

public class ClearAction extends AbstractActionListener {
}
