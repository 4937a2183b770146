package com.quadefen.configcenter.actionListener;

public class ContinueAction extends AbstractActionListener {
}
