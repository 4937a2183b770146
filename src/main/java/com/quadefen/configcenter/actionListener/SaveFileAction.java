package com.quadefen.configcenter.actionListener;

public class SaveFileAction extends AbstractActionListener {
}
